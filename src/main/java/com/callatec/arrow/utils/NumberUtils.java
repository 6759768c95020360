package com.callatec.arrow.utils;

import java.util.Locale;

public class NumberUtils {

	/**
	 * A price with the yuan sign and two decimals, e.g. 12.5 gives "¥12.50".
	 */
	public static String formatPrice(double price) {
		return "¥" + String.format(Locale.US, "%.2f", price);
	}
}
