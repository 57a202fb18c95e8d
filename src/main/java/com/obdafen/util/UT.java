package com.obdafen.util;

import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Static helpers for strings, time stamps and reflection.
 */
public class UT {
	private static Logger logger = Logger.getLogger(UT.class);

	/** starts from the time of day, so pay sequence numbers (merchant + date + serial) do not repeat after a restart */
	private static int serial = (int) (System.currentTimeMillis() / 1000 % 86400) * 10;

	/**
	 * Splits at each literal delimiter, keeping every empty piece: N delimiters give N+1 pieces.
	 */
	public static String[] strSplit(String s, String delim) {
		if (s == null) return null;
		// With an empty delimiter, indexOf would match at every index without advancing, so the
		// whole string is returned as one piece.
		if (delim == null || delim.length() == 0) return new String[] { s };
		ArrayList list = new ArrayList();
		int from = 0, pos;
		while ((pos = s.indexOf(delim, from)) >= 0) {
			list.add(s.substring(from, pos));
			// The search resumes after the whole delimiter, so "a::b" split by "::" gives ["a",
			// "b"].
			from = pos + delim.length();
		}
		list.add(s.substring(from));
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String[] strSplitTrim(String s, String delim) {
		String[] ret = strSplit(s, delim);
		// A null input gives null, and the loop then does nothing.
		for (int i = 0; ret != null && i < ret.length; i++) {
			ret[i] = ret[i].trim();
		}
		return ret;
	}

	/**
	 * Splits at the first delimiter only, so "k=a=b" gives ["k", "a=b"] and "k=" gives ["k", ""].
	 */
	public static String[] strSplitEx(String s, String delim) {
		if (s == null) return null;
		int pos = s.indexOf(delim);
		// Without the delimiter there is one piece, so check the length before reading [1].
		if (pos < 0) return new String[] { s };
		return new String[] { s.substring(0, pos), s.substring(pos + delim.length()) };
	}

	/**
	 * A new SimpleDateFormat on each call, as one instance is not safe to share between threads.
	 */
	private static String now(String fmt) {
		return new SimpleDateFormat(fmt).format(new Date());
	}

	public static String getTimeStampEx() {
		return now("yyyyMMddHHmmss");
	}

	public static String getSysDate() {
		return now("yyyyMMdd");
	}

	public static String getNowTimestamp() {
		return now("yyyyMMddHHmmssSSS");
	}

	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Epoch milliseconds of the first 14 characters (yyyyMMddHHmmss); "0", a shorter or
	 * unparsable value gives 0.
	 */
	public static double getMilliSecs(String s) {
		if (s == null || s.length() < 14) return 0;
		// A ParsePosition parse returns null instead of throwing. It is lenient, so
		// "20241301000000" rolls into January of the next year.
		Date d = new SimpleDateFormat("yyyyMMddHHmmss").parse(s.substring(0, 14), new ParsePosition(0));
		return (d == null) ? 0 : d.getTime();
	}

	/**
	 * Next serial number, 1 to 999999, then round again.
	 */
	public static synchronized int getSerial() {
		// Wraps from 999999 back to 1, so 0 and 1000000 never occur. The start is seconds of the
		// day times 10, at most 863990; at 12:00:00 it is 432000.
		serial = serial % 999999 + 1;
		return serial;
	}

	/**
	 * Strict date check; in fmt "mm" means month (e.g. "yyyymmdd").
	 */
	public static boolean IsDateFormat(String s, String fmt) {
		// The lengths must match, so "2024011" fails for "yyyymmdd" even though the parse would
		// accept one day digit.
		if (s == null || fmt == null || s.length() != fmt.length()) return false;
		// Every "mm" becomes month, so a pattern that needs minutes, such as "HHmmss", cannot be
		// checked here.
		SimpleDateFormat sdf = new SimpleDateFormat(fmt.replace("mm", "MM"));
		sdf.setLenient(false);
		ParsePosition pp = new ParsePosition(0);
		// The parse must consume the whole of s, so trailing characters fail.
		return sdf.parse(s, pp) != null && pp.getIndex() == s.length();
	}

	public static String formatInt(String fmt, int i) {
		return String.format(fmt, i);
	}

	/**
	 * Amount for display: leading zeros and spaces dropped ("000100.00" gives "100.00"); null
	 * gives "", a non-number is returned as it is.
	 */
	public static String trimAmount(String s) {
		if (s == null) return "";
		// toPlainString avoids exponent form, so "1E+3" gives "1000". isFloat trims, so "
		// 000100.00 " gives "100.00".
		return isFloat(s) ? new BigDecimal(s.trim()).toPlainString() : s;
	}

	/**
	 * Card or account number for display: all but the first 6 and last 4 characters masked with
	 * '*'; 10 characters or fewer stay as they are, null gives "".
	 */
	public static String protect(String s) {
		if (s == null) return "";
		String t = s.trim();
		// At 10 characters or fewer, nothing would be left to mask once the first 6 and last 4 are
		// shown.
		if (t.length() <= 10) return t;
		StringBuilder sb = new StringBuilder(t.substring(0, 6));
		// One '*' for each character beyond 10, so "6222000011112222" gives "622200******2222".
		for (int i = 10; i < t.length(); i++) sb.append('*');
		return sb.append(t.substring(t.length() - 4)).toString();
	}

	/**
	 * HHmmss for display as HH:mm:ss; other values are returned trimmed, null gives "".
	 */
	public static String formatTime(String s) {
		if (s == null) return "";
		String t = s.trim();
		// Only exactly six ASCII digits are reformatted; "1230" comes back unchanged.
		if (t.length() != 6 || !isDigital(t)) return t;
		return t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4);
	}

	/**
	 * Trims white space, the full-width space U+3000 included, from both ends.
	 */
	public static String trimAllSpace(String s) {
		if (s == null) return null;
		// Any char up to ' ' counts as space, control characters included.
		int b = 0, e = s.length();
		while (b < e && (s.charAt(b) <= ' ' || s.charAt(b) == '\u3000')) b++;
		while (e > b && (s.charAt(e - 1) <= ' ' || s.charAt(e - 1) == '\u3000')) e--;
		return s.substring(b, e);
	}

	public static String strReplace(String src, String from, String to) {
		// An empty from would match between every character, so src is returned as it is. A null
		// to deletes each match.
		if (src == null || from == null || from.length() == 0) return src;
		return src.replace(from, (to == null) ? "" : to);
	}

	/**
	 * Each line break (CRLF, CR or LF) becomes ch.
	 */
	public static String replaceCRLF(String s, String ch) {
		// CRLF is replaced first; otherwise "\r\n" would become two ch.
		return strReplace(strReplace(strReplace(s, "\r\n", ch), "\r", ch), "\n", ch);
	}

	public static boolean isFloat(String s) {
		try {
			// The trim keeps padded amounts valid. A null s throws inside the try and so gives
			// false.
			new BigDecimal(s.trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInt(String s) {
		try {
			// Unlike isFloat there is no trim, so " 12" is false, as is anything past the int
			// range.
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDigital(String s) {
		if (s == null || s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) {
			// ASCII digits only, so a sign, a decimal point or full-width digits give false.
			if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
		}
		return true;
	}

	public static boolean isValidString(String s) {
		return TextUtil.stringSet(s);
	}

	public static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	public static Object getInstance(String className) {
		try {
			// Any failure, not only a missing class, is logged and gives null.
			return BeanUtil.newInstance(Class.forName(className));
		} catch (Exception e) {
			logger.error("class [" + className + "] not found: " + e);
			return null;
		}
	}

	public static String[] getHashNames(Map map) {
		if (map == null) return null;
		return (String[]) map.keySet().toArray(new String[map.size()]);
	}

	public static String[] getStringsFromVector(Vector v) {
		if (v == null) return null;
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * Sets the bean property named prop (case-insensitive) from a text value; double properties
	 * take the value as a number. An unknown property or a non-numeric amount is logged and skipped.
	 */
	public static void setObjectFieldValue(Object bean, String prop, String value) {
		PropertyDescriptor[] ps = BeanUtil.propertyDescriptors(bean.getClass());
		for (int i = 0; ps != null && i < ps.length; i++) {
			// The first name match wins; the return below means no later property is tried.
			if (!ps[i].getName().equalsIgnoreCase(prop)) continue;
			Class t = ps[i].getPropertyType();
			try {
				BeanUtil.callSetter(bean, ps[i], (t == double.class || t == Double.class) ? Double.valueOf(value.trim()) : value);
			} catch (NumberFormatException e) {
				logger.error("field [" + prop + "] value [" + value + "] is not a number");
			}
			// Also returns after a bad number, so that case is not logged again as not found.
			return;
		}
		logger.error("field [" + prop + "] not found in " + bean.getClass().getName());
	}

	/**
	 * Value of the no-argument static method of this class with the given name (the "@name"
	 * values of the action config), as text; null when there is no such method.
	 */
	public static String getMyMethodRetVal(String name) {
		try {
			// Only public no-argument methods are found, and invoke(null) needs them to be static.
			// A null result becomes "null".
			return String.valueOf(UT.class.getMethod(name.trim()).invoke(null));
		} catch (Exception e) {
			logger.error("method [" + name + "] failed: " + e);
			return null;
		}
	}

	/**
	 * The whole file as UTF-8 text; "" when it cannot be read.
	 */
	public static String readTxtFile(String path) {
		try {
			// Decoded as UTF-8 whatever the platform charset. Any failure, including a missing
			// file, gives "".
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			logger.error("read file [" + path + "] failed: " + e);
			return "";
		}
	}
}
