/*
 * End-to-end tests that drive payment and query flows as a client would. Request text built from a
 * header, sid, node, view, event and data_ fields goes over HTTP to /httpAdapter.do or, framed,
 * over TCP port 19002. Replies in key=value& form are parsed into maps, and each step feeds the
 * previous reply's sid into the next. Outcomes are checked in the reply and in the T_JournalInfo
 * table, found by a fresh terminal id or sequence number. Gateway tests take the PayMsg from the
 * generated HTML form and post a built return to /gwRespRecv.do.
 */
package com.obdafen.gateware.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdafen.GatewayFixture;
import com.epay.client.data.PayData;
import com.epay.client.trans.EbsPay;
import com.obdafen.gateware.service.queue.GwWaitingOrderQueue;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** Flows driven over HTTP and the flow port through CoreService, the processors, the stand-ins and the journal. */
public class FlowJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
		// port() talks to 19002, so it must be listening before any test runs.
		GatewayFixture.waitForPort(19002);
	}

	/** The reply text of TaskMessage.toText() as a map. */
	static Map<String, String> parse(String text) {
		Map<String, String> m = new HashMap<String, String>();
		// Pieces without '=' or starting with it are dropped, and only the first '=' splits, so
		// "data_x=a=b" maps data_x to "a=b". Values are not URL-decoded, and a repeated key keeps
		// its last value.
		for (String p : text.trim().split("&")) {
			int i = p.indexOf('=');
			if (i > 0) m.put(p.substring(0, i), p.substring(i + 1));
		}
		return m;
	}

	/** The request text of one flow step; head carries txcode, channel, termtype and the like. */
	static String query(String head, String sid, String node, String view, String event, String... data) throws Exception {
		// head is inserted as it is, so it must already be key=value pairs joined by '&'.
		StringBuilder q = new StringBuilder("ver=1&term=T01&" + head + "&node=" + node + "&view=" + view + "&event=" + event);
		// A flow's first step passes null and takes the sid from the reply for the steps after it.
		if (sid != null) q.append("&sid=").append(sid);
		for (String d : data) {
			int i = d.indexOf('=');
			// Each d must contain '=', or substring(0, -1) throws. Only the value is URL-encoded,
			// so "Transamt=12.50" becomes "&data_Transamt=12.50".
			q.append("&data_").append(d.substring(0, i)).append('=').append(URLEncoder.encode(d.substring(i + 1), "UTF-8"));
		}
		return q.toString();
	}

	/** One flow step on /httpAdapter.do. */
	static Map<String, String> flow(String head, String sid, String node, String view, String event, String... data) throws Exception {
		return parse(GatewayFixture.get("/httpAdapter.do?" + query(head, sid, node, view, event, data)));
	}

	/** One flow step on the flow port: '!' + 4-digit length + text, answered in the same frame. */
	static Map<String, String> port(String head, String sid, String node, String view, String event, String... data) throws Exception {
		String text = query(head, sid, node, view, event, data);
		// A 57-character request is sent as "!0057" followed by the text. length() counts chars,
		// which equals GBK bytes here because the text is ASCII once data values are URL-encoded.
		String reply = GatewayFixture.exchange(19002, "!" + String.format("%04d", text.length()) + text);
		// A 105-character reply must start with "!0100": its own length minus the five header
		// characters.
		assertEquals(reply, "!" + String.format("%04d", reply.length() - 5), reply.substring(0, 5));
		return parse(reply.substring(5));
	}

	static String termId() {
		// A fresh nanoTime-based id per call points journal lookups by TerminalId at this test's
		// own row.
		return "FT" + System.nanoTime();
	}

	static String journalStatus(String where, String value) throws Exception {
		return journalField("TransStatus", where, value);
	}

	static String journalField(String field, String where, String value) throws Exception {
		// field and where go into the SQL text and only value is bound. The result is the first
		// matching row's value, or null when no row matches.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				PreparedStatement ps = c.prepareStatement("select " + field + " from T_JournalInfo where " + where + "=?")) {
			ps.setString(1, value);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The PayMsg of the auto-submitting form sent to pgPayRequestURL, after checking the form's action. */
	static String payMsgOfForm(String html) {
		assertTrue(html, html.contains("action=\"http://127.0.0.1:8080/pgPay.do\""));
		Matcher m = Pattern.compile("name=\"PayMsg\" value=\"([^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		// &amp; is replaced last, so an escaped "&amp;lt;" becomes "&lt;", not "<".
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The gateway's return for the order of payMsg, as it posts it to /gwRespRecv.do. */
	static String gatewayReturn(String payMsg, String respCode, String... items) throws Exception {
		PayData sent = EbsPay.convXml2PayData(payMsg);
		PayData ret = new PayData();
		ret.setSequenceNo(sent.getSequenceNo());
		ret.addItem("RespCode", respCode);
		ret.addItem("MsgExt", "gateway answer");
		// items alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException at
		// the last name.
		for (int i = 0; i < items.length; i += 2) ret.addItem(items[i], items[i + 1]);
		return GatewayFixture.get("/gwRespRecv.do?PayMsg=" + URLEncoder.encode(EbsPay.PayTrans(ret), "UTF-8"));
	}

	static final String PAYM = "txcode=PaymentActionM&channel=M&termtype=p";

	@Test
	public void httpFlowThroughViewsDecisionActionAndEnd() throws Exception {
		// The first request has no sid and an empty event; the reply names the view to show.
		Map<String, String> r = flow(PAYM, null, "start", "input", "");
		assertEquals("input", r.get("view"));
		String tid = termId();
		r = flow(PAYM, r.get("sid"), "start", "input", "onSubmit", "Termid=" + tid, "Teacct=A100", "Transamt=12.50");
		assertEquals("card", r.get("node")); // decision route: not a voice terminal
		r = flow(PAYM, r.get("sid"), "card", "card", "onSubmit", "Cardno=6222000011112222", "esi=0123456789ABCDEF");
		assertEquals("result", r.get("view"));
		assertEquals("0000", r.get("data_GatewareRetCode"));
		assertEquals("622200******2222", r.get("data_Cardno")); // card onLeave masks the card number
		r = flow(PAYM, r.get("sid"), "result", "result", "onCancel");
		assertEquals("common-end", r.get("view"));
		// The journal row is found by the fresh terminal id and must hold "000" once the flow has
		// ended.
		assertEquals("000", journalStatus("TerminalId", tid));
	}

	@Test
	public void flowPortCarriesTheFlowAndItsSession() throws Exception {
		// Here the session begins with a submit right away, skipping the empty-event step the HTTP
		// test starts with.
		Map<String, String> r = port(PAYM, null, "start", "input", "onSubmit", "Teacct=A101", "Transamt=3");
		assertEquals("card", r.get("view"));
		// exchange opens a new socket for each call, so only the sid carries the session to this
		// second connection.
		r = port(PAYM, r.get("sid"), "card", "card", "onCancel");
		assertEquals("common-end", r.get("view"));
	}

	@Test
	public void mcQueriesBringTheHostAnswerIntoTheFlow() throws Exception {
		Map<String, String> r = flow("txcode=BalanceQueryM&channel=M&termtype=p", null, "start", "input", "onSubmit", "Cardno=6222000011113333");
		assertEquals("result", r.get("view"));
		assertEquals("6222000011113333", r.get("data_Cardno"));
		for (String tx : new String[] { "ArrearQueryM", "ArrearQueryG", "CustResQueryM", "CustResQueryG", "CustServiceG" }) {
			// The channel is the txcode's last letter, so ArrearQueryG runs on channel G and
			// CustResQueryM on channel M.
			r = flow("txcode=" + tx + "&channel=" + tx.charAt(tx.length() - 1) + "&termtype=p", null, "start", "input", "onSubmit", "Teacct=B200");
			assertEquals(tx, "result", r.get("view"));
			assertEquals(tx, "0000", r.get("data_Retcode"));
		}
		// a voice terminal's card number and PIN come from the voice front end
		String head = "txcode=CustServiceM&channel=M&termtype=v";
		r = flow(head, null, "start", "input", "onSubmit", "Teacct=B201");
		assertEquals("voice", r.get("view"));
		r = flow(head, r.get("sid"), "voice", "voice", "onSubmit");
		assertEquals("result", r.get("view"));
		assertEquals("0000", r.get("data_Retcode"));
	}

	/** A payment on the MC with the PIN as the request brings it; the final reply. */
	static Map<String, String> payM(String head, String tid, String... card) throws Exception {
		Map<String, String> r = flow(head, null, "start", "input", "onSubmit", "Termid=" + tid, "Teacct=A102", "Transamt=20");
		// Reusing the reply's node and view lets the helper follow whichever step the decision
		// picked.
		return flow(head, r.get("sid"), r.get("node"), r.get("view"), "onSubmit", card);
	}

	@Test
	public void mcPaymentGetsThePinAndWritesTheJournal() throws Exception {
		// %06d zero-pads, so a remainder of 4217 gives the pinId "FP004217".
		String pinId = String.format("FP%06d", System.nanoTime() % 1000000), body = "P|00" + pinId + "|20260101|101010";
		// The frame is "!051|", then the body length as four digits, then the body; this
		// 28-character body is sent with "0028".
		String key = GatewayFixture.exchange(19001, "!051|" + String.format("%04d", body.length()) + body);
		// After "!051|" come four length digits, so the answer's "0000|" field starts at index 9.
		assertTrue(key, key.startsWith("!051|") && key.substring(9).startsWith("0000|")); // the PIN pad signed in
		String tid = termId();
		Map<String, String> r = payM(PAYM + "&uchannel=pos", tid, "Cardno=6222000011114444", "esi=0123456789ABCDEF", "pinId=" + pinId);
		assertEquals(r.toString(), "result", r.get("view"));
		assertEquals("000", journalStatus("TerminalId", tid));
		tid = termId();
		// esi carries extra pipe-separated parts; the journal check below expects the last one,
		// P7, as PrivateData.
		r = payM(PAYM, tid, "Cardno=6222000011115555", "eposheader=E01", "esi=0123456789ABCDEF|||P7");
		assertEquals(r.toString(), "result", r.get("view"));
		assertEquals("P7", journalField("PrivateData", "TerminalId", tid));
		tid = termId();
		// No card data is passed, so the voice terminal's second step submits no data fields.
		r = payM("txcode=PaymentActionM&channel=M&termtype=v", tid);
		assertEquals(r.toString(), "result", r.get("view"));
		assertEquals("000", journalStatus("TerminalId", tid));
	}

	/** Confirms a gateway flow (BalanceQueryG, PaymentActionG): the auto-submitting form's PayMsg. */
	static String toGateway(String head, String confirmData, String... input) throws Exception {
		Map<String, String> r = flow(head, null, "start", "input", "onSubmit", input);
		// Submitting the confirm view returns an HTML page, not key=value text, hence the direct
		// get.
		assertEquals("confirm", r.get("view"));
		return payMsgOfForm(GatewayFixture.get("/httpAdapter.do?" + query(head, r.get("sid"), "confirm", "confirm", "onSubmit", confirmData)));
	}

	static final String PAYG = "txcode=PaymentActionG&channel=G&termtype=p";

	@Test
	public void gatewayPaymentWritesJournalAndPostsPayMsg() throws Exception {
		PayData sent = EbsPay.convXml2PayData(toGateway(PAYG, "ClientReturnURL=", "Termid=" + termId(), "Teacct=A103", "Transamt=30"));
		assertEquals("001", sent.getItem("TransType"));
		assertEquals("30", sent.getItem("Amount"));
		assertEquals("http://127.0.0.1:8080/gwRespRecv.do", sent.getItem("ReturnURL"));
		// 503 is the journal status expected before any gateway return has been posted.
		assertEquals("503", journalStatus("SequenceNo", sent.getSequenceNo()));
	}

	@Test
	public void gatewayReturnCancelsDebtAndPostsToTheClient() throws Exception {
		String payMsg = toGateway(PAYG, "ClientReturnURL=http://127.0.0.1:8080/start.jsp", "Termid=" + termId(), "Teacct=A104", "Transamt=40");
		String seqNo = EbsPay.convXml2PayData(payMsg).getSequenceNo();
		String answer = gatewayReturn(payMsg, "0000", "PayType", "1", "Amount", "40");
		assertTrue(answer, answer.contains("action=\"http://127.0.0.1:8080/start.jsp\""));
		assertTrue(answer, answer.contains("name=\"data_SEQUENCENO\" value=\"" + seqNo + "\""));
		assertEquals("000", journalStatus("SequenceNo", seqNo)); // 513, then the debt cancelled on the MC
	}

	/** The same return posted twice at once (the second waits behind the first) is handled once. */
	@Test
	public void returnPostedTwiceAtOnceIsHandledOnce() throws Exception {
		String payMsg = toGateway(PAYG, "ClientReturnURL=", "Termid=" + termId(), "Teacct=A105", "Transamt=41");
		String[] answers = new String[2];
		Thread[] posts = new Thread[2];
		// Both posts start while this test holds the lock of the queued order object for one
		// second. The count below then requires exactly one result view.
		synchronized (GwWaitingOrderQueue.get(EbsPay.convXml2PayData(payMsg).getSequenceNo())) {
			for (int i = 0; i < 2; i++) {
				final int n = i;
				posts[i] = new Thread(() -> {
					try {
						answers[n] = gatewayReturn(payMsg, "0000", "PayType", "1", "Amount", "41");
					} catch (Exception e) {
						answers[n] = e.toString();
					}
				});
				posts[i].start();
			}
			Thread.sleep(1000);
		}
		for (Thread t : posts) t.join();
		int results = 0;
		// A post that failed holds e.toString(), which lacks view=result, so it counts as not
		// handled.
		for (String a : answers) if (a.contains("view=result")) results++;
		assertEquals(answers[0] + answers[1], 1, results);
	}

	@Test
	public void gatewayBalanceQueryReturnFindsItsOrderLater() throws Exception {
		String payMsg = toGateway("txcode=BalanceQueryG&channel=G&termtype=p", "ClientReturnURL=", "Cardno=6222000011116666");
		Thread.sleep(2500); // past a pass of TimeoutCheckerThread
		String answer = gatewayReturn(payMsg, "0000", "Amount", "88.00");
		// The Amount of the later return comes back upper-cased as data_AMOUNT.
		assertTrue(answer, answer.contains("data_AMOUNT=88.00"));
		assertTrue(answer, answer.contains("view=result"));
	}
}
