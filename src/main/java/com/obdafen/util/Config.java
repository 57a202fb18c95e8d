package com.obdafen.util;

public class Config {
	public static boolean isDebug() {
		boolean f = false;
		// Debug is on when the key is absent or blank, because the default is "Y". Unlike
		// PropertiesUtil.IsDebug, the check is case-sensitive.
		String isDebug = PropertiesUtil.getString("DEBUG", "Y");
		if ("Y".equals(isDebug)) {
			f = true;
		}
		return f;
	}
	
	/**
	 * These four methods differ only in the property key. "GB_2_ISO8859" and "ISO8859_2_Gb" select
	 * a conversion; any other value, including an unset key, returns the input unchanged.
	 */
	public static String setDBWriteCharset(String str) {
		String rtn = str;
		String dbCharset = PropertiesUtil.getString("DBWriteCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(rtn);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(rtn);
        } else {
            return rtn;
        }
	}
	
	public static String setDBGetCharset(String str) {
		String rtn = str;
		String dbCharset = PropertiesUtil.getString("DBGetCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(rtn);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(rtn);
        } else {
            return rtn;
        }
	}
	
	public static String setPageGetCharset(String str) {
		String rtn = str;
		String dbCharset = PropertiesUtil.getString("PageGetCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(rtn);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(rtn);
        } else {
            return rtn;
        }
	}
	
	public static String setPageDisplayCharset(String str) {
		String rtn = str;
		String dbCharset = PropertiesUtil.getString("PageDisplayCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(rtn);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(rtn);
        } else {
            return rtn;
        }
	}
}
