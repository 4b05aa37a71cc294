/*
 * Wraps the platform encoder with NO_WRAP, so a receipt comes out as one line with no breaks.
 */
package com.talbedor.iab;

/**
 * Base64 text (standard alphabet, padded, one line) of purchase receipts.
 */
public class Base64
{
	public static String encode(byte[] source)
	{
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
