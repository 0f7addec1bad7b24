package com.util.crypto;

/**
 * Cipher algorithms; each constant's name is its JCE name.
 */
public enum Algorithm
{
	AES, DES, DESede, RSA
}
