package com.util.crypto;

public enum Padding
{

	/**
	 * Each value string is the JCE padding name; toString() returns it, since Java names cannot hold
	 * the hyphen of "SHA-1" and "SHA-256".
	 */
	NoPadding("NoPadding"), PKCS5Padding("PKCS5Padding"), PKCS1Padding("PKCS1Padding"),
	OAEPWithSHA_1AndMGF1Padding("OAEPWithSHA-1AndMGF1Padding"),
	OAEPWithSHA_256AndMGF1Padding("OAEPWithSHA-256AndMGF1Padding");

	private String value;

	private Padding(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return this.value;
	}

}
