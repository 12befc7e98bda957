/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as hex text, turning any
 * failure into an unchecked exception.
 */
package com.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return the MD5 digest of the UTF-8 text as 32 lower-case hex characters
	 */
	public static String getMD5(String plain) {
		try {
			// A null argument fails inside the try, so it also surfaces as IllegalStateException.
			byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
				// %02x keeps the leading zero, so 10 prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
