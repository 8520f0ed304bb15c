/*
 * Format checks on user input; null always fails.
 */
package com.dalvidex.gzb.utils;

public class Judge {

	public static boolean isMobile(String text) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	/** Letters, digits and Chinese characters only. */
	public static boolean isUsername(String text) {
		return text != null && text.matches("[A-Za-z0-9\\u4e00-\\u9fa5]+");
	}
}
