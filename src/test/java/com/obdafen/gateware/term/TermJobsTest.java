/*
 * Tests terminal transactions end to end on ports 19001 and 19003. term builds a request in the
 * terminal format, and reply sends it with GatewayFixture.exchange, checks the header and splits
 * the body into fields. The tests then check the return code in field 0 and the echoed fields.
 * q078, pay061 and workKey fix the field lists of the 078, 061 and 051 requests, and TermRulesTest
 * reuses reply, q078 and pay061. translatesPinBeforeTheRelay relies on its 051 key fetch running
 * between its two queries.
 */
package com.obdafen.gateware.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdafen.GatewayFixture;

import org.junit.BeforeClass;
import org.junit.Test;

/** Terminal messages through TranServiceHandler on 19001/19003 against the host stand-ins. */
public class TermJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
		// Waiting for 19003 covers the ACL port, which aclPortChecksRules uses.
		GatewayFixture.waitForPort(19003);
	}

	/** A term-format request: "!" + txcode + "|" + 4-digit GBK body length + fields joined by "|". */
	static String term(String txcode, String... fields) throws Exception {
		String body = String.join("|", fields);
		// The length counts GBK bytes, not characters, so a Chinese character adds 2. For example,
		// fields "01" and "AB" give body "01|AB" and the request "!051|000501|AB"; the body
		// follows the length with no separator.
		return "!" + txcode + "|" + String.format("%04d", body.getBytes("GBK").length) + body;
	}

	/** The reply's body fields (the 9-byte header checked and dropped). */
	static String[] reply(int port, String txcode, String request) throws Exception {
		String answer = GatewayFixture.exchange(port, request);
		assertTrue(answer, answer.startsWith("!" + txcode + "|"));
		// The header is 9 bytes: "!", three txcode digits, "|" and four length digits. So
		// substring(5, 9) is the length, and it must equal the GBK byte count minus 9.
		assertEquals(answer, answer.getBytes("GBK").length - 9, Integer.parseInt(answer.substring(5, 9)));
		// The limit -1 keeps trailing empty fields, so field indexes stay fixed even when the last
		// fields are blank.
		return answer.substring(9).split("\\|", -1);
	}

	/** 078 balance query; Intype 01 needs a PIN translation, 02 keeps the request's Selfarea. */
	static String q078(String intype, String termid, String selfarea) throws Exception {
		// Selfarea is the last field, and the reply returns it at index 7 when it is kept.
		return term("078", "0078", intype, "C001", "6222000011112222", "000617", termid, "T-ACCT", "0102", "", "20260101",
				"101010", "B1", "MT", "0123456789ABCDEF", "", selfarea);
	}

	static String[] workKey(String keytype, String termid) throws Exception {
		// The termid is sent with a "00" prefix, which fetchesWorkKey sees echoed in field 2.
		return reply(19001, "051", term("051", keytype, "00" + termid, "20260101", "101010"));
	}

	@Test
	public void relaysToMcKeepingSelfarea() throws Exception {
		String[] r = reply(19001, "078", q078("02", "J1TERM0001", "AB CD"));
		assertEquals("0000", r[0]);
		assertEquals("6222000011112222", r[2]);
		// With Intype 02, Selfarea comes back unchanged, embedded space included.
		assertEquals("AB CD", r[7]);
	}

	/** 061 payment of the ACL port's merchant; the rule checks Intype (regex) and Transamt (Rhino). */
	static String pay061(String intype, String amount) throws Exception {
		return term("061", "0061", intype, "C001", "6222000011112222", "000617", "J2TERM0001", "T-ACCT", "0102", "",
				"20260101", "101010", "B2", amount, "0123456789ABCDEF", "", "S2", "");
	}

	@Test
	public void aclPortChecksRules() throws Exception {
		assertEquals("0000", reply(19003, "061", pay061("02", "100.00"))[0]);
		String[] r = reply(19003, "061", pay061("03", "100.00"));
		assertEquals("E047", r[0]);
		// The rejection text names the failing field, here Intype for value 03.
		assertTrue(String.join("|", r), String.join("|", r).contains("Intype"));
	}

	@Test
	public void translatesPinBeforeTheRelay() throws Exception {
		// Before a PIN key is fetched for J3TERM00, the Intype 01 query fails with 4194. After the
		// 051 fetch succeeds, the same query returns 0000 and keeps its Selfarea.
		assertEquals("4194", reply(19001, "078", q078("01", "J3TERM0001", "S3"))[0]);
		assertEquals("0000", workKey("P", "J3TERM00")[0]);
		String[] r = reply(19001, "078", q078("01", "J3TERM0001", "S3"));
		assertEquals("0000", r[0]);
		assertEquals("S3", r[7]);
	}

	@Test
	public void calculatesMac() throws Exception {
		// The MAC key is fetched first; its reply is not checked here.
		workKey("M", "J4TERM01");
		String[] r = reply(19001, "052", term("052", "J4TERM01", "M", "PLAIN TEXT 123", "S4", "20260101", "101010"));
		assertEquals("0000", r[0]);
		assertEquals(16, r[1].length());
		assertEquals("S4", r[4]);
	}

	@Test
	public void fetchesWorkKey() throws Exception {
		String[] r = workKey("M", "J5TERM01");
		assertEquals("0000", r[0]);
		assertEquals("00J5TERM01", r[2]);
		// Field 5 carries 32 characters and field 6 carries 16, matching the sizes the key-fetch
		// reply is expected to have.
		assertEquals(32, r[5].length());
		assertEquals(16, r[6].length());
	}

	@Test
	public void relaysIdCardCheck() throws Exception {
		String[] r = reply(19001, "901", term("901", "01", "11010519491231002X", "张三", "J6TERM01"));
		assertEquals("0000", r[0]);
		// Reply fields are trimmed before comparison, so padding is allowed.
		assertEquals("11010519491231002X", r[1].trim());
		assertEquals("00", r[3].trim());
		assertEquals("张三", r[2].trim());
	}

	@Test
	public void runsLiteSteps() throws Exception {
		String[] r = reply(19001, "080", term("080", "0080", "02", "C007", "6222000011117777", "000617", "J7TERM0001",
				"T-ACCT", "20260101", "101010"));
		assertEquals("0000", r[0]);
		assertEquals("6222000011117777", r[2]);
		// Transaction 080 runs lite steps, and field 6 must begin with "balance".
		assertTrue(r[6], r[6].startsWith("balance"));
	}

	/** Each lite step's connector is released once its reply is in (open descriptors of this process). */
	@Test
	public void liteStepsReleaseTheirConnections() throws Exception {
		// The first five transactions warm up pools and threads. The baseline count is taken at i
		// == 5 after a one-second pause, so only the later transactions are measured.
		int before = 0;
		for (int i = 0; i <= 15; i++) {
			if (i == 5) {
				Thread.sleep(1000);
				before = new java.io.File("/proc/self/fd").list().length;
			}
			reply(19001, "080", term("080", "0080", "02", "C007", "6222000011117777", "000617", "J7TERM0002", "T-ACCT", "20260101", "101010"));
		}
		Thread.sleep(1000);
		int grown = new java.io.File("/proc/self/fd").list().length - before;
		// The bound of 45 allows some growth from other activity in the process but fails if every
		// lite step leaves its connection open. /proc/self/fd exists only on Linux.
		assertTrue("descriptors opened by 10 lite transactions: " + grown, grown < 45);
	}
}
