/*
 * Reads settings from the ebsp resource bundle for the default locale, with typed getters that
 * return a default, null or -1 instead of throwing. Every getter loads the bundle again into a
 * local that shadows the static field.
 */
package com.obdafen.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class PropertiesUtil {
	static String config = "ebsp";
	/**
	 * Loading happens at class initialization, so a missing bundle makes the class fail to
	 * initialize.
	 */
	static ResourceBundle resources = loadProperties(config);

	static ResourceBundle loadProperties(String s) {
		return ResourceBundle.getBundle(s, Locale
				.getDefault());
	}

	public static String getString(String name) {
		ResourceBundle resources = loadProperties(config);
		if (name == null) {
			return null;
		} else {
			String ret = null;
			try {
				// A missing key prints a trace and returns null; values are trimmed.
				ret = resources.getString(name).trim();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return ret;
		}
	}

	public static byte[] getBytes(String name) {
		String contents;
		try {
			contents = getString(name);
			// Uses the platform default charset; a missing key gives null contents, which is
			// caught here and returned as null.
			return contents.getBytes();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static int getInt(String name) {
		int ret = -1;
		try {
			// Returns -1 on a missing or non-numeric value, so a stored -1 cannot be told apart
			// from a failure.
			ret = Integer.parseInt(getString(name));
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return ret;
	}

	public static String getString(String name, String defaultValue) {
		ResourceBundle resources = loadProperties(config);
		try {
			String ret = resources.getString(name).trim();
			// A value that is blank after trimming counts as missing, e.g. "  " gives
			// defaultValue.
			if ("".equals(ret)) {
				return defaultValue;
			} else {
				return ret;
			}
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String[] getStringArray(String name) {
		ResourceBundle resources = loadProperties(config);
		try {
			return UT.strSplit(resources.getString(name), ",");
		} catch (Exception e) {
			return null;
		}
	}

	public static int getInt(String name, int defaultValue) {
		ResourceBundle resources = loadProperties(config);
		try {
			// Values are not trimmed here, so " 5" falls back to defaultValue; getLong behaves the
			// same way.
			return Integer.parseInt(resources.getString(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLong(String name, long defaultValue) {
		ResourceBundle resources = loadProperties(config);
		try {
			return Long.parseLong(resources.getString(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float getFloat(String name, float defaultValue) {
		ResourceBundle resources = loadProperties(config);
		try {
			return Float.parseFloat(resources.getString(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double getDouble(String name, double defaultValue) {
		ResourceBundle resources = loadProperties(config);
		try {
			return Double.parseDouble(resources.getString(name));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean IsDebug() {
		String isDebug = getString("DEBUG");
		// The match is case-insensitive, so y or Y is true; a missing key prints a trace and
		// returns false.
		if ("Y".equalsIgnoreCase(isDebug)) {
			return true;
		} else {
			return false;
		}
	}

	public static int getPerPageDisplayCounts() {
		return getInt("PerPageDisplayCounts", 10);
	}


	public static void main(String[] args) {
		String[] succs = getStringArray("MCReturnSucc");
		for (int i = 0; i < succs.length; i++) {
			System.out.println(succs[i]);
		}
	}

}
