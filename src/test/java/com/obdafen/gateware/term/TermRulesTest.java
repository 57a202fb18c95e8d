/*
 * Tests the terminal path's rules at two levels. Some call TermMsgParser, MessageData and
 * FSCFetchWorkKeyMsgBody directly, and others go through the running gateway on 19001 and 19003
 * with requests built by TermJobsTest. The socket tests check that a request header split across
 * writes is still read whole. They also check that an MC reply split across reads is completed by
 * both MCCommHandler and LiteNetCommHandler before the answer goes out. start makes sure the
 * gateway is listening on 19003 before any test.
 */
package com.obdafen.gateware.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdafen.GatewayFixture;
import com.obdafen.channel.security.FSCFetchWorkKeyMsgBody;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.lite.logic.ILiteTask;
import com.obdafen.gateware.lite.net.LiteNetCommHandler;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.gateware.service.msghandler.MCCommHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Arrays;

import org.apache.mina.common.DummySession;
import org.apache.mina.common.IoBuffer;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the terminal path: term pack/unpack, body length, the ACL port's checks, Selfarea. */
public class TermRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
		GatewayFixture.waitForPort(19003);
	}

	@Test
	public void unpackKeepsEmptyFieldsAndRejectsAMissingOne() throws Exception {
		TermMsgParser p = new TermMsgParser();
		// The header declares a 12-byte body. "M||20260101|" is exactly 12 bytes with four fields,
		// the second of them empty.
		MessageData m = p.unpackHeader("!051|0012".getBytes(), true);
		p.unpackBody("M||20260101|".getBytes(), m, true);
		assertEquals("", m.getBodyField("Insid"));
		assertEquals("20260101", m.getBodyField("Transdate"));
		try {
			// "M|20260101|1" is also 12 bytes, so the length matches, but it has three fields
			// where 051 needs four. That gives E018.
			p.unpackBody("M|20260101|1".getBytes(), p.unpackHeader("!051|0012".getBytes(), true), true);
			fail("three fields of four accepted");
		} catch (GWException e) {
			assertEquals("E018", e.getErrCode());
		}
	}

	@Test
	public void packWritesMissingFieldsEmpty() throws Exception {
		MessageData r = new MessageData();
		r.addHeaderField("txcode", "051");
		r.addBodyField("Retcode", "8144");
		// Only Retcode is set, so the six other 051 reply fields are written empty. The body
		// "8144||||||" is 10 bytes, hence "0010".
		assertEquals("!051|00108144||||||", new String(new TermMsgParser().packMessage(r, false)));
	}

	@Test
	public void badBodyLengthGetsNoAnswer() throws Exception {
		// The length "00X9" is not a number, so the gateway closes without a reply and exchange
		// returns the empty string.
		assertEquals("", GatewayFixture.exchange(19001, "!078|00X90078|02|C"));
	}

	@Test
	public void aclRejectsMerchantWithoutRule() throws Exception {
		// Replacing the merchant 000617 with 999999 leaves the ACL port with no rule for the
		// request, giving E048. Field 7 then carries the reason text.
		String[] r = TermJobsTest.reply(19003, "078", TermJobsTest.q078("02", "R1TERM0001", "S").replace("000617", "999999"));
		assertEquals("E048", r[0]);
		assertTrue(r[7], r[7].startsWith("merchant or transaction not allowed"));
	}

	@Test
	public void aclExpressionRejectsAmountOverLimit() throws Exception {
		// Amount 5000.01 fails the Transamt expression of the rule and gives E047, like the Intype
		// check in TermJobsTest.
		String[] r = TermJobsTest.reply(19003, "061", TermJobsTest.pay061("02", "5000.01"));
		assertEquals("E047", r[0]);
		assertTrue(String.join("|", r), String.join("|", r).contains("Transamt"));
	}

	@Test
	public void selfareaKeptOnlyForListedTxcodeIntype() throws Exception {
		MessageData m = new MessageData();
		m.addHeaderField("txcode", "078");
		m.addBodyField("Intype", "02");
		// Only the Intype value differs between the two checks, so the Selfarea rule depends on
		// the txcode and Intype pair together.
		assertTrue(m.needReturnTheSameSelfarea());
		m.addBodyField("Intype", "01");
		assertFalse(m.needReturnTheSameSelfarea());
	}

	@Test
	public void messageWithoutIntypeIsNoVirtualTerminal() {
		MessageData m = new MessageData();
		m.addHeaderField("txcode", "078");
		// With no Intype field at all, isVirtualTermid returns false.
		assertFalse(m.isVirtualTermid());
	}

	@Test
	public void workKeyOf81CharactersReadsTheSameEachTime() throws Exception {
		String k48 = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF", k32 = "FEDCBA9876543210FEDCBA9876543210";
		FSCFetchWorkKeyMsgBody sent = new FSCFetchWorkKeyMsgBody();
		sent.setSelfarea("");
		sent.setTranname("20");
		sent.setReturncode("00");
		sent.setKeytype("M");
		sent.setWkcv("0123456789ABCDEF");
		// The key is 48 characters, an "X", then 32 more, 81 in all. After pack and unpack, getWk
		// gives the 80 key characters without the "X".
		sent.setWk(k48 + "X" + k32);
		FSCFetchWorkKeyMsgBody b = new FSCFetchWorkKeyMsgBody();
		b.unpack(sent.pack());
		assertEquals(k48 + k32, b.getWk());
		// getWk is called twice to check that reading it does not change what it returns.
		assertEquals(k48 + k32, b.getWk());
	}

	@Test
	public void headerSplitAcrossSegmentsIsRead() throws Exception {
		byte[] req = TermJobsTest.q078("02", "SPTERM0001", "S").getBytes("GBK");
		try (Socket s = new Socket("127.0.0.1", 19001)) {
			s.setSoTimeout(20000);
			// Splitting after 4 bytes cuts inside the 9-byte header, so the gateway must join both
			// segments before it parses the length.
			GatewayFixture.writeInTwo(s.getOutputStream(), req, 4);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[9], body;
			in.readFully(head);
			// The body size comes from header bytes 5 to 8, the same layout that
			// TermJobsTest.reply checks.
			in.readFully(body = new byte[Integer.parseInt(new String(head, 5, 4))]);
			assertEquals("!078|", new String(head, 0, 5));
			assertTrue(new String(body, "GBK"), new String(body, "GBK").startsWith("0000|"));
		}
	}

	/** An MC reply whose body comes in two reads, the second shorter than the reply header (relay, lite step). */
	@Test
	public void mcReplyBodySplitAcrossReadsIsCompleted() throws Exception {
		TermMsgParser tp = new TermMsgParser();
		byte[] t = TermJobsTest.q078("02", "SPTERM0002", "S").getBytes("GBK");
		// The request is parsed as the gateway parses it, first the 9-byte header and then the
		// body, so the handlers get a real MessageData.
		final MessageData req = tp.unpackHeader(Arrays.copyOf(t, 9), true);
		tp.unpackBody(Arrays.copyOfRange(t, 9, t.length), req, true);
		MessageData resp = new MessageData();
		resp.addHeaderField("txcode", "078");
		resp.addBodyField("Retcode", "0000");
		resp.addBodyField("Cardno", "6222000011112222");
		byte[] reply = MsgParserFactory.getMCMsgParser().packMessage(resp, false);
		// The last 5 bytes are held back for the second read.
		int cut = reply.length - 5;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MCCommHandler mc = new MCCommHandler();
		// The handler gets an empty input stream and writes its terminal answer into out, which
		// the test reads afterwards.
		mc.initial(new ByteArrayInputStream(new byte[0]), out, tp, req);
		DummySession session = new DummySession();
		mc.sessionOpened(session);
		mc.messageReceived(session, IoBuffer.wrap(reply, 0, cut));
		mc.messageReceived(session, IoBuffer.wrap(reply, cut, 5));
		String answer = out.toString("GBK");
		// The answer must be in the terminal format with code 0000, which shows the two parts were
		// joined before the reply was unpacked.
		assertTrue(answer, answer.startsWith("!078|") && answer.substring(9).startsWith("0000|"));

		final MessageData[] notified = new MessageData[1];
		LiteNetCommHandler lite = new LiteNetCommHandler();
		// The proxy returns req for getRequestMessage, records the argument of
		// NotifyResponseMessage and returns null for every other method.
		lite.initial((ILiteTask) Proxy.newProxyInstance(ILiteTask.class.getClassLoader(), new Class[] { ILiteTask.class }, (p, m, a) -> {
			if ("NotifyResponseMessage".equals(m.getName())) notified[0] = (MessageData) a[0];
			return "getRequestMessage".equals(m.getName()) ? req : null;
		}), MsgParserFactory.getMCMsgParser());
		lite.sessionOpened(session);
		lite.messageReceived(session, IoBuffer.wrap(reply, 0, cut));
		lite.messageReceived(session, IoBuffer.wrap(reply, cut, 5));
		// notified[0] is set only if the handler passed on the joined reply, so a reply left
		// incomplete makes this line fail.
		assertEquals("6222000011112222", notified[0].getBodyField("Cardno").trim());
	}
}
