/*
 * Static helpers for local files on Android: parsing extensions and names, walking directory trees
 * to sum sizes, count or delete, probing for writability and symbolic links, detecting the
 * resolver activity, and formatting byte sizes and millisecond durations as text. The tree helpers
 * call themselves once per child directory. deleteRecursive uses the private deleteIfExists so
 * that entries already missing count as deleted. getNameWithoutExtension builds on
 * getFileExtension, and formatDuration builds on the MILLIS_PER_* constants. Only constants are
 * shared between methods.
 */
package com.util.file;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 *  文件工具类
 */
public class FileUtils
{

	public static final String NOMEDIA = ".nomedia";

	/**
	 * formatDuration uses these to take off days, hours, minutes and seconds in turn.
	 */
	public static final long MILLIS_PER_SECOND = 1000;
	public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
	public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
	public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

	private static final String APK_EXTENSION = "apk";

    // 根据路径 获取文件后缀
    public static String getFileExtension(String path){
        // Only the last path segment is inspected, so a dot in a directory name is ignored. The
        // dot must be neither the first nor the last character, so ".nomedia" gives "". The result
        // keeps the dot and is lower-cased, so "/a/Photo.JPG" gives ".jpg".
        File file = new File(path);
        String name = file.getName();
        final int lastIndexOf = name.lastIndexOf('.');
        if (lastIndexOf > 0 && lastIndexOf < name.length() - 1) {
            return name.substring(lastIndexOf).toLowerCase();
        }
        return "";
    }

	/**
	 * Gets files extension:
	 */
	public static String getExtension(String file)
	{
		String ext = "";

		// Unlike getFileExtension, this searches the whole string, so "dir.v2/readme" returns
		// ".v2/readme".
		int i = file.lastIndexOf('.');

		if (i > 0 && i < file.length() - 1)
		{
			ext = file.substring(i).toLowerCase();
		}

		return ext;
	}

	/**
	 * Converts a URI to a File built from its path. Returns null if the URI
	 * or its path is null.
	 */
	public static File uriToFile(Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		String path = uri.getPath();
		if (path != null)
		{
			return new File(path);
		}
		return null;
	}

	/**
	 * 返回一个目录名
	 */
	public static File getParentDirectory(File file)
	{
		if (file == null)
		{
			return null;
		}
		if (file.isDirectory())
		{
			return file;
		}
		// Strips the name from the absolute path, then removes one trailing slash, so
		// "/sdcard/a.txt" becomes "/sdcard". A directory argument is returned itself, not its
		// parent.
		String fileName = file.getName();
		String filePath = file.getAbsolutePath();
		filePath = filePath.substring(0, filePath.length() - fileName.length());

		if (filePath.endsWith("/"))
		{
			filePath = filePath.substring(0, filePath.length() - 1);
		}
		return new File(filePath);
	}

	/**
	 * Convert number of bytes into a human readable file size (in KB, MB,...)
	 */
	public static String formatFileSize(Context context, long numBytes)
	{
		return Formatter.formatFileSize(context, numBytes);
	}

	public static long getDirectorySize(File directory)
	{
		// listFiles returns null for non-directories and for unreadable directories, which then
		// add 0. Subdirectories are summed recursively.
		File[] files = directory.listFiles();
		long retval = 0;
		if (files != null)
		{
			for (File value : files)
			{
				if (value.isFile())
					retval += value.length();
				else
					retval += getDirectorySize(value);
			}
		}
		return retval;
	}

	public static boolean isZipFile(File currentFile)
	{
		// Compares against ".zip" because getFileExtension keeps the dot and lower-cases, so
		// "A.ZIP" matches too.
		return (currentFile.isFile() && getFileExtension(currentFile.getAbsolutePath()).equals(".zip"));
	}

	public static int countFiles(File currentFile)
	{
		int retval;

		// Anything that is not a directory counts as 1, including a path that does not exist. A
		// directory counts only the files below it, never itself, and a directory that cannot be
		// listed counts 0.
		if (currentFile.isDirectory() == false)
		{
			retval = 1;
		}
		else
		{
			if (currentFile.list() == null)
			{
				retval = 0;
			}
			else
			{
				retval = 0;
				File[] files = currentFile.listFiles();
				for (File value : files)
				{
					retval += countFiles(value);
				}
			}
		}

		return retval;
	}

	/**
	 * 是否可执行
	 */
	public static boolean isExecutable(File file)
	{
		return file.canExecute();
	}

	/**
	 * 存在并且是目录
	 */
	public static boolean isExistingDirectory(File directory)
	{
		return directory.exists() && directory.isDirectory();
	}

	/**
	 * 判断是否是系统的应用选择器Activity
	 */
	public static boolean isResolverActivity(ResolveInfo resolveInfo)
	{
		if (resolveInfo != null && resolveInfo.activityInfo != null)
		{
			return "android".equals(resolveInfo.activityInfo.packageName) && "com.android.internal.app.ResolverActivity".equals(resolveInfo.activityInfo.name);
		}
		return false;
	}

	/**
	 * 判断App的包名是否是自身
	 */
	private static boolean hasOnlySelfPackage(Context ctx, List<ResolveInfo> result)
	{
		String currentPackage = ctx.getApplicationInfo().packageName;
		String returnedPackage = result.get(0).activityInfo.packageName;
		// True only when exactly one activity resolved and it belongs to the calling app's own
		// package.
		return result.size() == 1 && currentPackage.equals(returnedPackage);
	}

	/**
	 * Computes the name of a file without the extension. Example:
	 * "test.jpeg" gives "test".
	 * 
	 */
	public static String getNameWithoutExtension(File file)
	{
		String fileName = file.getName();
		String extPart = getFileExtension(fileName);
		// Now we know extension length, get file name without it
		return fileName.substring(0, fileName.length() - extPart.length());
	}

	public static boolean deleteRecursive(File f)
	{
		// Children are deleted first because File.delete fails on a non-empty directory. Each
		// failure is ANDed into the result without stopping the walk, so as much as possible is
		// removed and false reports that something failed.
		File[] children = f.listFiles();
		boolean retval = true;
		if (children != null && children.length != 0)
		{
			for (File value : children)
			{
				if (value.isDirectory())
					retval &= deleteRecursive(value);
				else
					retval &= deleteIfExists(value);
			}
		}
		retval &= deleteIfExists(f);
		return retval;
	}

	public static String getDisplayName(File currentFile)
	{
		// The root's getName is empty, so "/" is returned explicitly.
		if (currentFile.getAbsolutePath().equals("/"))
		{
			return "/";
		}
		else
		{
			return currentFile.getName();
		}
	}

	public static boolean isSymlink(File file)
	{
		try
		{
			File canon;
			// Only the parent is canonicalized, so links higher up the path resolve the same way
			// on both sides. Only the final segment can then make the canonical and absolute forms
			// differ. An IOException yields false.
			if (file.getParent() == null)
			{
				canon = file;
			}
			else
			{
				File canonDir = file.getParentFile().getCanonicalFile();
				canon = new File(canonDir, file.getName());
			}
			return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean isWritable(File file)
	{
		// Existence is recorded first because opening in append mode creates a missing file. Such
		// a probe file is deleted afterwards, after canWrite has been read while the file still
		// existed.
		boolean isExisting = file.exists();
		try
		{
			FileOutputStream output = new FileOutputStream(file, true);
			try
			{
				output.close();
			}
			catch (IOException e)
			{
				// do nothing.
			}
		}
		catch (FileNotFoundException e)
		{
			return false;
		}
		boolean result = file.canWrite();
		if (!isExisting)
		{
			file.delete();
		}
		return result;
	}

	private static boolean deleteIfExists(File f)
	{
		// A file that is already missing counts as deleted.
		return !f.exists() || f.delete();
	}

	public static String formatDuration(final long duration)
	{
		StringBuffer str = new StringBuffer();
		long r = 0;
		// Durations under one second give "0s". Each unit is padded to two digits, and only the
		// largest unit present and the one below it are shown. For example, 90061000 ms gives "01d
		// 01h ", 3600000 gives "01h 00m" and 61000 gives "01m 01s".
		if (duration >= MILLIS_PER_SECOND)
		{
			r = duration;
		}
		else
		{
			return "0s";
		}

		boolean flagDay = false;
		boolean flagHour = false;
		long tmp = r / MILLIS_PER_DAY;

		if (tmp > 0)
		{
			flagDay = true;
			r -= tmp * MILLIS_PER_DAY;
			str.append(tmp < 10 ? "0" + tmp : tmp).append("d ");
		}

		tmp = r / MILLIS_PER_HOUR;
		if (tmp > 0)
		{
			flagHour = true;
			r -= tmp * MILLIS_PER_HOUR;
			str.append(tmp < 10 ? "0" + tmp : tmp).append("h ");
		}

		if (flagDay)
		{
			// tmp still holds the hour count here, so a zero hour count appends "00h".
			return str.toString() + (tmp > 0 ? "" : "00h");
		}

		tmp = r / MILLIS_PER_MINUTE;

		if (tmp > 0)
		{
			r -= tmp * MILLIS_PER_MINUTE;
			str.append(tmp < 10 ? "0" + tmp : tmp).append("m ");
		}

		if (flagHour)
		{
			return str.toString() + (tmp > 0 ? "" : "00m");
		}

		tmp = r / MILLIS_PER_SECOND;

		if (tmp > 0)
		{
			str.append(tmp < 10 ? "0" + tmp : tmp).append("s");
		}

		return str.toString() + (tmp > 0 ? "" : "00s");
	}

    public static String formatSize(long size, boolean SI) {
        int unit = SI ? 1000 : 1024;
        if (size < unit) return size + " B";
        // exp is the largest power of unit that fits in size, and it picks the prefix letter. For
        // example, 1536 gives "1.5 KiB" in binary and "1.5 kB" with SI. Negative sizes take the
        // byte branch.
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (SI ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (SI ? "" : "i");
        return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
    }
}
