/*
 * Unit tests of UT's string splitting, timestamp, date-check and reflection helpers and of
 * Charset's hex conversion, with no running gateway needed.
 */
package com.obdafen.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import com.obdafen.gateware.db.T_JournalInfo;

public class UTTest {

	@Test
	public void splitKeepsEmptyPiecesAndSplitExCutsAtFirstDelimiter() {
		// strSplit keeps empty pieces ("|a||b|" gives 5), treats "." literally and returns null
		// for null input. strSplitEx cuts at the first delimiter only, giving one piece when the
		// delimiter is absent.
		assertEquals(Arrays.asList("", "a", "", "b", ""), Arrays.asList(UT.strSplit("|a||b|", "|")));
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(UT.strSplit("1.2", ".")));
		assertNull(UT.strSplit(null, ","));
		assertEquals(Arrays.asList("k", "a=b"), Arrays.asList(UT.strSplitEx("k=a=b", "=")));
		assertEquals(Arrays.asList("k", ""), Arrays.asList(UT.strSplitEx("k=", "=")));
		assertEquals(1, UT.strSplitEx("k", "=").length);
	}

	@Test
	public void timestampsAndMilliSecs() {
		// Timestamps have 14 digits (to the second), 17 digits (with milliseconds) and 8 for the
		// date.
		assertTrue(UT.getTimeStampEx().matches("\\d{14}"));
		assertTrue(UT.getSysDate().matches("\\d{8}"));
		assertTrue(UT.getNowTimestamp().matches("\\d{17}"));
		assertEquals(0, UT.getMilliSecs("0"), 0);
		String now = UT.getNowTimestamp();
		// getMilliSecs of the 17-digit stamp equals that of its first 14 digits, so the
		// millisecond part is ignored. 000101 minus 000000 is one minute and one second, 61000 ms.
		assertEquals(UT.getMilliSecs(now.substring(0, 14)), UT.getMilliSecs(now), 0);
		assertEquals(61000, UT.getMilliSecs("20240101000101") - UT.getMilliSecs("20240101000000"), 0);
		assertTrue(Math.abs(System.currentTimeMillis() - UT.getMilliSecs(UT.getTimeStampEx())) < 2000);
	}

	@Test
	public void dateFormatIsStrictAndMmIsMonth() {
		// mm is read as month here: 2024 is a leap year, so Feb 29 passes and fails for 2023.
		// Month 13 and a 7-digit value fail.
		assertTrue(UT.IsDateFormat("20240229", "yyyymmdd"));
		assertFalse(UT.IsDateFormat("20230229", "yyyymmdd"));
		assertFalse(UT.IsDateFormat("20241301", "yyyymmdd"));
		assertFalse(UT.IsDateFormat("2024011", "yyyymmdd"));
	}

	@Test
	public void hexRoundTrip() {
		// bytesToHex gives two upper-case digits per byte (10 gives 0A, -1 gives FF); hexToBytes
		// accepts lower case.
		assertEquals("0AFF", Charset.bytesToHex(new byte[] { 10, -1 }));
		assertEquals(-1, Charset.hexToBytes("ff")[0]);
		String name = "\u5317\u4eacA";
		// Two CJK characters and 'A' give 10 hex digits: two bytes for each CJK character and 41
		// for 'A'.
		assertEquals("B1B1BEA941", Charset.StrToHex(name));
		assertEquals(name, Charset.HexToStr(Charset.StrToHex(name)));
		assertNull(Charset.StrToHex(null));
	}

	@Test
	public void myMethodRetValCallsNoArgStaticMethod() {
		// getMyMethodRetVal calls a no-argument static UT method by name and gives null for an
		// unknown name.
		assertEquals(UT.getSysDate(), UT.getMyMethodRetVal("getSysDate"));
		assertNull(UT.getMyMethodRetVal("noSuchMethod"));
	}

	@Test
	public void setObjectFieldValueOnJournal() {
		// Field names match case-insensitively (CARDNO sets CardNo) and "12.50" becomes a double.
		// The unparseable "abc" leaves 0, and an unknown name is ignored without throwing.
		T_JournalInfo j = new T_JournalInfo();
		UT.setObjectFieldValue(j, "CARDNO", "6222");
		UT.setObjectFieldValue(j, "Amount", "12.50");
		UT.setObjectFieldValue(j, "SettlementAmount", "abc");
		UT.setObjectFieldValue(j, "NoSuchField", "x");
		assertEquals("6222", j.getCardNo());
		assertEquals(12.5, j.getAmount(), 0);
		assertEquals(0, j.getSettlementAmount(), 0);
	}
}
