/*
 * Exercises the dataQuery, journalQuery and testView actions of the running web application, plus
 * GWCommon.syncPostTrans against a closed port. Before the tests, one journal row dated today is
 * inserted under a merchant code unique to this run, so the journal queries find exactly that row.
 * Names in answers are hex text from Charset.StrToHex and are compared in that form.
 */
package com.obdafen.gateware.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdafen.GatewayFixture;
import com.obdafen.gateware.common.GWCommon;
import com.obdafen.util.Charset;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.JDBC;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data query, the journal query and the test page, in the running web application. */
public class QueryActionsTest {
	/**
	 * nanoTime in base 36 (36 would give "10"), used for the merchant code, the journal id and the
	 * test-page session id, so repeated runs never collide.
	 */
	private static final String KEY = Long.toString(System.nanoTime(), 36);
	private static final String MCCODE = "Q" + KEY;

	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
		// one journal row of today for a merchant of this run
		try (Connection conn = JDBC.getConnection(); PreparedStatement ps = conn.prepareStatement(
				"insert into T_JournalInfo (JournalId, InMerchantId, BusinessCode, PrivateData, Amount, CardNo, TransDateTime, IssueNo, TransStatus) values (?,?,?,?,?,?,?,?,?)")) {
			// Values follow the column list. PrivateData splits on '+' into a, b, c, "PAPER7 x",
			// d, and the operator form shows PAPER7 from the fourth piece. BusinessCode OP1-G2 is
			// the OperatorNo and GuaranteeType of that form joined by '-'.
			Object[] v = { "JQ" + KEY, MCCODE, "OP1-G2", "a+b+c+PAPER7 x+d", 12.5, "6222000000000001", UT.getSysDate() + "101010", "MC0001", "000" };
			for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
			ps.executeUpdate();
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void dataQueryAnswersCodesFromTheViews() throws Exception {
		// Answers are code=hex(name) entries, each ending in ','. split drops the trailing empty
		// piece, so "a,b," gives 2 and a length of 3 means three entries, the province itself
		// among them.
		String cities = GatewayFixture.get("/dataQuery.do?cmd=c&pid=440000");
		assertTrue(cities, cities.contains("440100=" + Charset.StrToHex("广州市") + ","));
		assertTrue(cities, cities.contains("440000=" + Charset.StrToHex("广东省") + ","));
		assertEquals(3, cities.split(",").length);
		String banks = GatewayFixture.get("/dataQuery.do?cmd=b&cid=440100");
		assertTrue(banks, banks.contains("102=" + Charset.StrToHex("中国工商银行") + ","));
		assertTrue(banks, banks.contains("103=" + Charset.StrToHex("中国农业银行") + ","));
		// br lists two branches; brx answers exactly one entry, trailing comma included.
		assertEquals(2, GatewayFixture.get("/dataQuery.do?cmd=br&cid=440100&bid=102").split(",").length);
		assertEquals("102440100001=" + Charset.StrToHex("第一银行广州分行") + ",",
				GatewayFixture.get("/dataQuery.do?cmd=brx&cid=440100&bid=102"));
		String provinces = GatewayFixture.get("/dataQuery.do?cmd=p");
		assertTrue(provinces, provinces.contains("110000=" + Charset.StrToHex("北京市") + ","));
	}

	/** A quote in a value stays inside the string constant: no rows, no error. */
	@Test
	public void dataQueryEscapesQuotes() throws Exception {
		// The quoted text is URL-encoded; an empty answer means no row matched and no error text
		// came back.
		assertEquals("", GatewayFixture.get("/dataQuery.do?cmd=c&pid=" + enc("x' or 'a'='a")));
	}

	@Test
	public void journalQueryGivesTheGridOfTheBusinessCode() throws Exception {
		// c1 is the row number, c3 the amount with two decimals (12.5 becomes 12.50), c5 the
		// stored TransDateTime and c7 the hex of status 000 with its message text.
		String grid = GatewayFixture.get("/journalQuery.do?GuaranteeNo=OP1-G2&TransDate=" + UT.getSysDate() + "&Mccode=" + MCCODE);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><grid size=\"1\"><row><c1>1</c1><c2>OP1-G2</c2><c3>12.50</c3>"
				+ "<c4>6222000000000001</c4><c5>" + UT.getSysDate() + "101010</c5><c6>MC0001</c6><c7>"
				+ Charset.StrToHex("000:交易成功") + "</c7></row></grid>", grid);
	}

	/** qt=Y joins OperatorNo and GuaranteeType and shows the fourth '+' piece of PrivateData. */
	@Test
	public void journalQueryOperatorForm() throws Exception {
		String grid = GatewayFixture.get("/journalQuery.do?qt=Y&OperatorNo=OP1&GuaranteeType=G2&TransDate=" + UT.getSysDate() + "&Mccode=" + MCCODE);
		assertTrue(grid, grid.contains("<grid size=\"1\"><row><c1>1</c1><c2>PAPER7</c2><c3>"));
	}

	@Test
	public void testViewShowsTheFlowAnswerOnTheStartPage() throws Exception {
		String page = GatewayFixture.get("/testView.do?ver=1&term=T01&termtype=1&sid=TV" + KEY
				+ "&channel=M&txcode=BalanceQueryM&type=req&node=start&view=input");
		assertTrue(page, page.contains("<html><body>{"));
		assertTrue(page, page.contains("view=input"));
		assertTrue(page, page.contains("txcode=BalanceQueryM"));
	}

	/** The test page's post to the HTTP adapter, when nothing listens there, fails with the refused connection. */
	@Test
	public void syncPostToAClosedPortThrowsTheConnectError() throws Exception {
		// Binding port 0 and closing the socket at once yields a port with no listener.
		// syncPostTrans must throw ConnectException; if it returns, fail() is reached.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		try {
			GWCommon.syncPostTrans("ver=1", "http://127.0.0.1:" + port + "/httpAdapter.do");
			fail();
		} catch (ConnectException e) {
		}
	}

	/** The test page passes its values on as they came: a '+' stays a '+'. */
	@Test
	public void testViewPassesValuesUnchanged() throws Exception {
		// enc turns a+b into a%2Bb, so the server decodes it to a+b; the page must show a+b, not
		// "a b".
		String page = GatewayFixture.get("/testView.do?ver=1&term=T01&termtype=1&channel=M&txcode=BalanceQueryM&type=req&node=start&view=input&srmk="
				+ enc("a+b"));
		assertTrue(page, page.contains("srmk=a+b"));
	}
}
