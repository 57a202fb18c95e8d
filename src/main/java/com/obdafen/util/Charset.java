package com.obdafen.util;

import org.jpos.iso.ISOUtil;

import com.obdafen.util.jdbc.VoCharsetHelper;

/**
 * Hex (upper case) and charset conversions of text.
 */
public class Charset {
	/**
	 * Looked up once at class load; every conversion below relies on GBK being present.
	 */
	private static final java.nio.charset.Charset GBK = java.nio.charset.Charset.forName("GBK");

	public static String toHex(byte b) {
		return ISOUtil.hexString(new byte[] { b });
	}

	public static String bytesToHex(byte[] b) {
		return ISOUtil.hexString(b);
	}

	/**
	 * Either case is read; an odd length is taken as having a leading '0'.
	 */
	public static byte[] hexToBytes(String s) {
		return ISOUtil.hex2byte(s);
	}

	/**
	 * Hex of the text's GBK bytes; null gives null.
	 */
	public static String StrToHex(String s) {
		return (s == null) ? null : bytesToHex(s.getBytes(GBK));
	}

	/**
	 * Reverses StrToHex, so "41" gives "A"; the bytes are decoded as GBK.
	 */
	public static String HexToStr(String s) {
		return (s == null) ? null : new String(hexToBytes(s), GBK);
	}

	public static String GB_2_ISO8859(String s) {
		return VoCharsetHelper.setFieldCharset(s, "GBK", "ISO8859_1");
	}

	public static String ISO8859_2_Gb(String s) {
		return VoCharsetHelper.setFieldCharset(s, "ISO8859_1", "GBK");
	}
}
