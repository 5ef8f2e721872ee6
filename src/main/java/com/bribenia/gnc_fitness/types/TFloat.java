/*
 * TFloat holds a double plus a count of digits after the divider, used for display. Its value
 * comes from a constructor, a parsed string or SharedPreferences, and goes back out as trimmed
 * text, a rounded long or a preferences entry. The string constructor, setString and check all
 * parse through _check_and_assign.
 */
package com.bribenia.gnc_fitness.types;

import android.content.SharedPreferences;

public class TFloat {
    private int m_iDigitsAfterComma = 1;
    double m_dInternal = 0;
	private static final char m_cDivider = '.';
   
	public TFloat() {}
	public TFloat(double dValue) { m_dInternal = dValue; }
	public TFloat(String sValue) {
		_check_and_assign(this, sValue);
	}
	public TFloat(int iValue) { m_dInternal = iValue; }
	public TFloat(double dValue, int iDigitsAfterComma) {
		m_dInternal = dValue;
		m_iDigitsAfterComma = iDigitsAfterComma;
	}
	/**
	 * A key stored under another type throws ClassCastException here and the value stays 0; a
	 * missing key yields the default 0.
	 */
	public TFloat(SharedPreferences sp, String sName) {
		try {
            m_dInternal = sp.getFloat(sName, (float)0);
		}
		catch(ClassCastException e) { m_dInternal = 0; }
	}
	
	/**
	 * Returns true for null, which sets the target to 0, and for parsable text; unparsable text
	 * returns false and leaves the target unchanged. A null target only validates, as check does;
	 * the string constructor ignores the result, so bad text leaves 0.
	 */
	protected static boolean _check_and_assign(TFloat float_to_assign_to, String sValue) {
		boolean bRes = false;
		if (sValue == null) {
			if (float_to_assign_to != null) float_to_assign_to.m_dInternal = 0;
			bRes = true;
		} else {
			Double temp = 0.0;
			try {
				temp = Double.parseDouble(sValue);
			}
			catch(NumberFormatException e) { return bRes; }
			if (float_to_assign_to != null) float_to_assign_to.m_dInternal = temp;
			bRes = true;
		}
		return bRes;
	}
	
	public static boolean check(String sValue) {
		return _check_and_assign(null, sValue);
	}
	
	/**
	 * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2.
	 */
	public long getLong() { return Math.round(m_dInternal); }
	public double getDouble() { return m_dInternal; }
	public String getString() {
        // With 1 digit the format is "%.1f"; with 0 it is "%f", which prints six digits that the
        // loop below then strips when they are all zero.
        String sFormat = "%" + (m_iDigitsAfterComma == 0 ? "" : "." + m_iDigitsAfterComma) + "f";
		String sRes = String.format(sFormat, m_dInternal);
		
		// check if there are maybe a lot 00000 at the end?
		int iLen = sRes.length();
		int iPos = sRes.indexOf(m_cDivider);
		// String.format uses the default locale, so output without a '.' divider is returned as
		// formatted.
		if (iPos < 0) return sRes;
		// Only an all-zero fraction is cut: 3.0 at 1 digit gives "3.0" then "3", while 3.50 at 2
		// digits stays "3.50".
		boolean bRemove = true;
		for(int i = iPos + 1; i < iLen; i++) {
			if (sRes.charAt(i) != '0') { bRemove = false; break; }
		}
		if (bRemove) sRes = sRes.substring(0, iPos);
		
		return sRes;
	}

    public boolean setString(String sValue) {
        return _check_and_assign(this, sValue);
    }

    public void put(SharedPreferences.Editor editor, String key) {
        // The cast to float narrows the value, so a reload through the SharedPreferences
        // constructor may differ in far digits.
        editor.putFloat(key, (float)m_dInternal);
    }
}
