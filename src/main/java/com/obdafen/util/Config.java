/*
 * Reads switches from PropertiesUtil: a debug flag and four charset settings, each looked up by
 * its own key, that choose how a string is converted.
 */
package com.obdafen.util;

public class Config {
	public static boolean isDebug() {
		boolean debug = false;
		// A missing or blank DEBUG key falls back to Y, so debug defaults to true, unlike
		// PropertiesUtil.IsDebug, which returns false in that case; this match is case-sensitive.
		String isDebug = PropertiesUtil.getString("DEBUG", "Y");
		if ("Y".equals(isDebug)) {
			debug = true;
		}
		return debug;
	}
	
	public static String setDBWriteCharset(String str) {
		String dbCharset = PropertiesUtil.getString("DBWriteCharset", "");
		// Only the exact values GB_2_ISO8859 and ISO8859_2_Gb pick a Charset conversion; any other
		// value, or none, returns str unchanged, and the three methods below follow the same rule.
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(str);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(str);
        } else {
            return str;
        }
	}
	
	public static String setDBGetCharset(String str) {
		String dbCharset = PropertiesUtil.getString("DBGetCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(str);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(str);
        } else {
            return str;
        }
	}
	
	public static String setPageGetCharset(String str) {
		String dbCharset = PropertiesUtil.getString("PageGetCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(str);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(str);
        } else {
            return str;
        }
	}
	
	public static String setPageDisplayCharset(String str) {
		String dbCharset = PropertiesUtil.getString("PageDisplayCharset", "");
		if (dbCharset.equals("GB_2_ISO8859")) {
            return Charset.GB_2_ISO8859(str);
        } else if (dbCharset.equals("ISO8859_2_Gb")) {
            return Charset.ISO8859_2_Gb(str);
        } else {
            return str;
        }
	}
}
