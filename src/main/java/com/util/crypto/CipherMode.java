/*
 * Enumerates block cipher modes, each holding its mode name as a string.
 */
package com.util.crypto;

public enum CipherMode
{

	CBC("CBC"), ECB("ECB");

	private String value;

	private CipherMode(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return this.value;
	}

}
