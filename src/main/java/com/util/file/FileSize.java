/*
 * Binary size units from bytes to terabytes, plus a formatter that prints a byte count with two
 * decimals in the largest unit, up to gigabytes, that the value reaches.
 */
package com.util.file;

import java.text.DecimalFormat;

public enum FileSize
{

	B(1L), KB(1024L), MB(1024L * 1024), GB(1024L * 1024 * 1024), TB(1024L * 1024 * 1024 * 1024);

	private static final int KILO = 1024;

	private long bytes;

	private FileSize(long bytes)
	{
		this.bytes = bytes;
	}

	public long getBytes()
	{
		return bytes;
	}

	/**
	 * Divides as float, so 1536 gives "1.50 KB" and 500 gives "500.00 B". Anything from 1 GB up,
	 * terabytes included, stays in GB, and negative counts fall into the byte branch.
	 */
	public static String formatBytes(long fileSize)
	{
		DecimalFormat format = new DecimalFormat("0.00");
		if (fileSize < KB.getBytes())
		{
			return format.format((float) fileSize / B.getBytes()) + " B";
		}
		else if (fileSize < MB.getBytes())
		{
			return format.format((float) fileSize / KB.getBytes()) + " KB";
		}
		else if (fileSize < GB.getBytes())
		{
			return format.format((float) fileSize / MB.getBytes()) + " MB";
		}
		else
		{
			return format.format((float) fileSize / GB.getBytes()) + " GB";
		}
	}
}
