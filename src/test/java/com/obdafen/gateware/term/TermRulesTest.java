package com.obdafen.gateware.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdafen.GatewayFixture;
import com.obdafen.channel.security.FSCFetchWorkKeyMsgBody;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.TermMsgParser;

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
		MessageData m = p.unpackHeader("!051|0012".getBytes(), true);
		p.unpackBody("M||20260101|".getBytes(), m, true);
		assertEquals("", m.getBodyField("Insid"));
		assertEquals("20260101", m.getBodyField("Transdate"));
		try {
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
		assertEquals("!051|00108144||||||", new String(new TermMsgParser().packMessage(r, false)));
	}

	@Test
	public void badBodyLengthGetsNoAnswer() throws Exception {
		assertEquals("", GatewayFixture.exchange(19001, "!078|00X90078|02|C"));
	}

	@Test
	public void aclRejectsMerchantWithoutRule() throws Exception {
		String[] r = TermJobsTest.reply(19003, "078", TermJobsTest.q078("02", "R1TERM0001", "S").replace("000617", "999999"));
		assertEquals("E048", r[0]);
		assertTrue(r[7], r[7].startsWith("merchant or transaction not allowed"));
	}

	@Test
	public void aclExpressionRejectsAmountOverLimit() throws Exception {
		String[] r = TermJobsTest.reply(19003, "061", TermJobsTest.pay061("02", "5000.01"));
		assertEquals("E047", r[0]);
		assertTrue(String.join("|", r), String.join("|", r).contains("Transamt"));
	}

	@Test
	public void selfareaKeptOnlyForListedTxcodeIntype() throws Exception {
		MessageData m = new MessageData();
		m.addHeaderField("txcode", "078");
		m.addBodyField("Intype", "02");
		assertTrue(m.needReturnTheSameSelfarea());
		m.addBodyField("Intype", "01");
		assertFalse(m.needReturnTheSameSelfarea());
	}

	@Test
	public void messageWithoutIntypeIsNoVirtualTerminal() {
		MessageData m = new MessageData();
		m.addHeaderField("txcode", "078");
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
		sent.setWk(k48 + "X" + k32);
		FSCFetchWorkKeyMsgBody b = new FSCFetchWorkKeyMsgBody();
		b.unpack(sent.pack());
		assertEquals(k48 + k32, b.getWk());
		assertEquals(k48 + k32, b.getWk());
	}
}
