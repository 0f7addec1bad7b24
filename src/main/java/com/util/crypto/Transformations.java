/*
 * Builds cipher transformation strings in the algorithm/mode/padding form that
 * javax.crypto.Cipher.getInstance accepts, joining Algorithm, CipherMode and Padding constants
 * with a slash. Each string is concatenated once, at class initialization. The concatenation uses
 * each enum constant's toString; for CipherMode that is the constant name, which here matches the
 * value it stores.
 */
package com.util.crypto;

public class Transformations
{

	private static final String SEPARATOR = "/";

	/**
	 * AES works on 16-byte blocks, so the NoPadding forms need input whose length is a multiple of
	 * 16.
	 */
	public static final String AES_CBC_NO_PADDING = Algorithm.AES + SEPARATOR + CipherMode.CBC + SEPARATOR + Padding.NoPadding;
	public static final String AES_CBC_PKCS5_PADDING = Algorithm.AES + SEPARATOR + CipherMode.CBC + SEPARATOR + Padding.PKCS5Padding;
	public static final String AES_ECB_NO_PADDING = Algorithm.AES + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.NoPadding;
	public static final String AES_ECB_PKCS5_PADDING = Algorithm.AES + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.PKCS5Padding;

	/**
	 * DES and DESede work on 8-byte blocks, so their NoPadding forms need input in multiples of 8
	 * bytes.
	 */
	public static final String DES_CBC_NO_PADDING = Algorithm.DES + SEPARATOR + CipherMode.CBC + SEPARATOR + Padding.NoPadding;
	public static final String DES_CBC_PKCS5_PADDING = Algorithm.DES + SEPARATOR + CipherMode.CBC + SEPARATOR + Padding.PKCS5Padding;
	public static final String DES_ECB_NO_PADDING = Algorithm.DES + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.NoPadding;
	public static final String DES_ECB_PKCS5_PADDING = Algorithm.DES + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.PKCS5Padding;

	public static final String DESEDE_CBC_NO_PADDING = Algorithm.DESede + SEPARATOR + CipherMode.CBC + SEPARATOR + Padding.NoPadding;
	public static final String DESEDE_CBC_PKCS5_PADDING = Algorithm.DESede + SEPARATOR + CipherMode.CBC + SEPARATOR + Padding.PKCS5Padding;
	public static final String DESEDE_ECB_NO_PADDING = Algorithm.DESede + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.NoPadding;
	public static final String DESEDE_ECB_PKCS5_PADDING = Algorithm.DESede + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.PKCS5Padding;

	/**
	 * RSA does no block chaining, so ECB is the conventional mode name here. The padding choice
	 * limits how many bytes one RSA operation can hold.
	 */
	public static final String RSA_ECB_PKCS1_PADDING = Algorithm.RSA + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.PKCS1Padding;
	public static final String RSA_ECB_OAEP_SHA1 = Algorithm.RSA + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.OAEPWithSHA_1AndMGF1Padding;
	public static final String RSA_ECB_OAEP_SHA256 = Algorithm.RSA + SEPARATOR + CipherMode.ECB + SEPARATOR + Padding.OAEPWithSHA_256AndMGF1Padding;

}
