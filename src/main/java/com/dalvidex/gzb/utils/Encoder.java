/*
 * String helpers for the screens: an MD5 hex digest, a masked phone number, and money formatting
 * with thousands groups.
 */
package com.dalvidex.gzb.utils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class Encoder {

	/** 32 lowercase hex characters. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits, so -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure gives an empty string, never null.
			return "";
		}
	}

	/** 13812345678 shows as 138****5678. */
	public static String markMobile(String mobile) {
		// Null gives "", and a number shorter than 11 characters is shown unmasked.
		if (mobile == null || mobile.length() < 11) return mobile == null ? "" : mobile;
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	public static String moneyNumber(String number) {
		return moneyNumber(number, 2);
	}

	/** Groups thousands and keeps n decimals: "12345.6" gives "12,345.60"; text that is no number stays. */
	public static String moneyNumber(String number, int n) {
		try {
			StringBuilder pattern = new StringBuilder("#,##0");
			if (n > 0) pattern.append('.');
			for (int i = 0; i < n; i++) pattern.append('0');
			// With n set to 0 the pattern has no decimal point, so "1234.7" gives "1,235". A null
			// number throws inside the try and comes back as null.
			return new DecimalFormat(pattern.toString()).format(new BigDecimal(number.trim()));
		} catch (Exception e) {
			return number;
		}
	}
}
