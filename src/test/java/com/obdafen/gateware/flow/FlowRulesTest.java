/*
 * Tests the flow path of the gateway started by GatewayFixture. Helpers from FlowJobsTest drive
 * flow requests, gateway payment returns and journal lookups, and the tests check the view and the
 * data_GatewareRetCode and data_GatewareRetMsg of each answer. Some tests skip the HTTP path and
 * build a TaskMessage, GWDataItem or GWFormControl directly, or run an MC socket exchange against
 * a local ServerSocket. start runs once before every test, so the gateway is up and port 19002 has
 * been waited for before the first request.
 */
package com.obdafen.gateware.flow;

import static com.obdafen.gateware.flow.FlowJobsTest.flow;
import static com.obdafen.gateware.flow.FlowJobsTest.gatewayReturn;
import static com.obdafen.gateware.flow.FlowJobsTest.journalStatus;
import static com.obdafen.gateware.flow.FlowJobsTest.port;
import static com.obdafen.gateware.flow.FlowJobsTest.toGateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdafen.GatewayFixture;
import com.obdafen.gateware.config.flow.GWDataItem;
import com.obdafen.gateware.config.flow.GWFormControl;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MCMsgParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.socket.MCSocketClient;
import com.obdafen.gateware.service.task.TaskMessage;
import com.epay.client.data.PayData;
import com.epay.client.trans.EbsPay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the flow path: required input, error and info views, return-code mapping, text parsing, order lookup. */
public class FlowRulesTest {
	/**
	 * Request head shared by the two gateway-payment tests; it names PaymentActionG on channel G.
	 */
	static final String PAYG = "txcode=PaymentActionG&channel=G&termtype=p";

	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
		// Tests send requests only after this wait returns, so the first test does not race the
		// gateway's startup on 19002.
		GatewayFixture.waitForPort(19002);
	}

	@Test
	public void missingRequiredInputGivesE015() throws Exception {
		// Only Termid is submitted, so the other inputs the action needs are absent and the answer
		// is the common error view with E015, not a result view.
		Map<String, String> r = flow("txcode=BalanceQueryM&channel=M&termtype=p", null, "start", "input", "onSubmit", "Termid=T1");
		assertEquals("common-error", r.get("view"));
		assertEquals("E015", r.get("data_GatewareRetCode"));
		assertEquals("action not found or its input data missing", r.get("data_GatewareRetMsg"));
	}

	@Test
	public void unknownNodeGivesE003FromTheCodeTable() throws Exception {
		// The message is asserted word for word, so editing its text in the code table breaks this
		// test.
		Map<String, String> r = flow("txcode=BalanceQueryM&channel=M&termtype=p", "X", "nowhere", "input", "onSubmit");
		assertEquals("common-error", r.get("view"));
		assertEquals("E003", r.get("data_GatewareRetCode"));
		assertEquals("invalid request: unknown transaction, node, view or event", r.get("data_GatewareRetMsg"));
	}

	@Test
	public void decisionExitOnEnterBreaksToInfoOrErrorView() throws Exception {
		String head = "txcode=PaymentActionM&channel=M&termtype=p";
		// The same node and event give two exits: Transamt=0 leads to the info view with EINF, and
		// a non-numeric amount leads to the error view with EERR.
		Map<String, String> r = flow(head, null, "start", "input", "onSubmit", "Teacct=A200", "Transamt=0");
		assertEquals("common-info", r.get("view"));
		assertEquals("EINF", r.get("data_GatewareRetCode"));
		assertEquals("nothing to pay", r.get("data_GatewareRetMsg"));
		r = flow(head, null, "start", "input", "onSubmit", "Teacct=A200", "Transamt=abc");
		assertEquals("common-error", r.get("view"));
		assertEquals("EERR", r.get("data_GatewareRetCode"));
		// The error text quotes the rejected value in square brackets, so the amount "abc" appears
		// as [abc].
		assertEquals("amount [abc] is not a number", r.get("data_GatewareRetMsg"));
	}

	@Test
	public void failedGatewayPaymentMapsToErrorViewAndJournal102() throws Exception {
		// toGateway builds the payment message the gateway sends out, here with an empty
		// ClientReturnURL, and its SequenceNo identifies the journal row.
		String payMsg = toGateway(PAYG, "ClientReturnURL=", "Teacct=A201", "Transamt=5");
		// Replaying the return with code 9999 gives P102 in the answer, and the answer text also
		// carries "9999:gateway answer".
		String answer = gatewayReturn(payMsg, "9999");
		assertTrue(answer, answer.contains("view=common-error"));
		assertTrue(answer, answer.contains("data_GatewareRetCode=P102"));
		assertTrue(answer, answer.contains("9999:gateway answer"));
		// The SequenceNo is parsed back out of the payment message to find the journal row, whose
		// status must now be 102.
		assertEquals("102", journalStatus("SequenceNo", EbsPay.convXml2PayData(payMsg).getSequenceNo()));
	}

	@Test
	public void gatewayReturnWithoutJournalGivesE040() throws Exception {
		String payMsg = toGateway(PAYG, "ClientReturnURL=", "Teacct=A202", "Transamt=6");
		// Deleting the journal row between payment and return leaves the return with nothing to
		// match. The assert on 1 confirms the payment wrote exactly one row.
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				PreparedStatement ps = c.prepareStatement("delete from T_JournalInfo where SequenceNo=?")) {
			ps.setString(1, EbsPay.convXml2PayData(payMsg).getSequenceNo());
			assertEquals(1, ps.executeUpdate());
		}
		// The return carries the extra pair PayType=1 and still gets E040 and the error view,
		// because its journal row is gone.
		String answer = gatewayReturn(payMsg, "0000", "PayType", "1");
		assertTrue(answer, answer.contains("data_GatewareRetCode=E040"));
		assertTrue(answer, answer.contains("view=common-error"));
	}

	@Test
	public void returnOfUnknownOrderIsNotAnswered() throws Exception {
		PayData unknown = new PayData();
		// System.nanoTime makes the SequenceNo fresh on every run, so no journal row can match it.
		unknown.setSequenceNo("NOSUCHORDER" + System.nanoTime());
		// The gateway sends no body for an unknown order: the answer is empty after trim.
		assertEquals("", gatewayReturn(EbsPay.PayTrans(unknown), "0000").trim());
	}

	@Test
	public void badRequestTextGivesE002() throws Exception {
		// The first text has a pair without '=', and the second has a non-numeric ver. Each must
		// throw GWException with E002; fail(text) is reached only if the constructor accepts it.
		for (String text : new String[] { "ver=1&term", "ver=x&term=T01" }) {
			try {
				new TaskMessage(text, false);
				fail(text);
			} catch (GWException e) {
				assertEquals(text, "E002", e.getErrCode());
			}
		}
		// An empty data_ value reads back as the empty string.
		assertEquals("", new TaskMessage("ver=1&data_Memo=", false).getData("Memo"));
	}

	@Test
	public void dictionaryItemWithoutLengthSetPasses() throws Exception {
		GWDataItem item = new GWDataItem();
		item.setName("Note");
		// The item has only a name and no length set, so validate must return without throwing for
		// "abc".
		item.validate("abc");
	}

	@Test
	public void displayControlWithoutTextShowsOnlyItsValue() {
		GWFormControl display = new GWFormControl();
		display.setControlId("amt");
		display.setDataValue("5");
		// With no text set, toString("M") renders only a span with the control id and the value.
		assertEquals("<span id=\"amt\">5</span>", display.toString("M"));
	}

	@Test
	public void gatewayReturnNamingTheEndNodeIsCheckedAgainstTheLastNode() throws Exception {
		String head = "txcode=BalanceQueryM&channel=M&termtype=p";
		// The first request opens a session at node start with an empty event, and its sid is
		// reused below.
		Map<String, String> r = port(head, null, "start", "input", "");
		// With isreturn=Y, the return names node end and view common-end. The session's last node
		// is start, so the gateway answers E013.
		r = port(head + "&isreturn=Y", r.get("sid"), "end", "common-end", "");
		assertEquals("E013", r.get("data_GatewareRetCode"));
	}

	@Test
	public void taskMessageKeepsDataIdsWithUnderscoreAndSerializes() throws Exception {
		// Only the data_ prefix is taken off, so the underscore inside Card_No stays part of the
		// id.
		TaskMessage m = new TaskMessage("ver=1&txcode=T&data_Card_No=6222", false);
		assertEquals("6222", m.getData("Card_No"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The message is written and read back with Java serialization; the data field must
		// survive the round trip.
		new ObjectOutputStream(bytes).writeObject(m);
		m = (TaskMessage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("6222", m.getData("Card_No"));
	}

	/** An MC reply whose header arrives in two segments (MCSocketClient). */
	@Test
	public void mcReplyHeaderInSegmentsIsReadWhole() throws Exception {
		MessageData resp = new MessageData();
		resp.addHeaderField("txcode", "078");
		resp.addBodyField("Retcode", "0000");
		resp.addBodyField("Cardno", "6222000011112222");
		// The reply is packed by the same parser the client uses to read it, so the test checks
		// only the segmented read.
		final byte[] reply = new MCMsgParser().packMessage(resp, false);
		// Port 0 lets the system pick a free port; getLocalPort passes it to the client.
		try (final ServerSocket host = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket c = host.accept()) {
					// writeInTwo splits the reply after 3 bytes, so the header arrives in two
					// segments.
					GatewayFixture.writeInTwo(c.getOutputStream(), reply, 3);
					// The read blocks until the client writes or closes, so the server side does
					// not close before the reply is read.
					c.getInputStream().read();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			MessageData req = new MessageData();
			req.addHeaderField("txcode", "078");
			req.addBodyField("Cardno", "6222000011112222");
			MessageData got = MCSocketClient.DataExchange("127.0.0.1", host.getLocalPort(), 5000, new MCMsgParser(), req, null);
			// Values are compared after trim because fields are read back from the packed MC
			// reply.
			assertEquals("0000", got.getBodyField("Retcode").trim());
			assertEquals("6222000011112222", got.getBodyField("Cardno").trim());
		}
	}
}
