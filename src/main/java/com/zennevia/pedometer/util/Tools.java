package com.zennevia.pedometer.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Tools {

	/** True for null, empty or blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Rounds to the nearest whole number, halves up: 70 * 2.2046 gives 154. */
	public static int roundHalfUp(double d) {
		// new BigDecimal(d) takes the exact binary value, so a double stored just under .5 rounds
		// down. HALF_UP rounds -2.5 to -3.
		return new BigDecimal(d).setScale(0, RoundingMode.HALF_UP).intValue();
	}

	/** 0 for null or text that is not a whole number. */
	public static int parseInt(String s) {
		try {
			// Surrounding spaces are allowed. The catch also turns null into 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
