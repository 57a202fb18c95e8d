/*
 * Drives the web console's txcode commands over HTTP through GatewayFixture.get and checks their
 * text or HTML answers, alongside terminal traffic sent by relay. All tests share one running
 * gateway, so they act on the same counters, listeners, configuration registries and worker
 * threads. That sharing is why the STAT test resets the counters before it counts.
 */
package com.obdafen.gateware.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdafen.GatewayFixture;
import com.obdafen.gateware.config.flow.GWMsgCode;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web console (/console.do?txcode=...) in the running web application. */
public class ConsoleTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
	}

	/** A 078 relay with Intype 02 (no PIN translation) to a terminal port. */
	private static String relay(int port) throws Exception {
		// Pipe-separated fields; relay prefixes "!078|" and the body length as four zero-padded
		// digits (a 7-character body would give 0007).
		String body = "0078|02|C001|6222000000000001|000617|T01|T-ACCT|0102||20260101|101010|B1|MT|0123456789ABCDEF||S1";
		return GatewayFixture.exchange(port, "!078|" + String.format("%04d", body.length()) + body);
	}

	@Test
	public void statCountsTrafficAndStatResetClearsIt() throws Exception {
		// Resetting first makes the Terminal row count only this test's relay, so it shows 1;
		// after the second reset all four counters read 0.
		GatewayFixture.get("/console.do?txcode=STATRESET");
		assertTrue(relay(19001).startsWith("!078|"));
		String stat = GatewayFixture.get("/console.do?txcode=STAT");
		assertTrue(stat, stat.contains("<tr><td>Terminal</td><td>1</td>"));
		assertEquals("stat reset done!", GatewayFixture.get("/console.do?txcode=STATRESET"));
		stat = GatewayFixture.get("/console.do?txcode=STAT");
		assertTrue(stat, stat.contains("<tr><td>Terminal</td><td>0</td><td>0</td><td>0</td><td>0</td>"));
	}

	@Test
	public void updateAclAndRestartListenerRebindTheAclPort() throws Exception {
		assertEquals("update acl done!", GatewayFixture.get("/console.do?txcode=UPDATEACL"));
		assertEquals("restart client listener done!", GatewayFixture.get("/console.do?txcode=RESTARTLSNR"));
		// waitForPort blocks until the restarted listener accepts again on the ACL port, so the
		// relay does not race the rebind.
		GatewayFixture.waitForPort(19003);
		assertTrue(relay(19003).startsWith("!078|"));
	}

	@Test
	public void refreshTwiceKeepsVoiceHeaderAndNotifiesClients() throws Exception {
		assertEquals("refresh done!", GatewayFixture.get("/console.do?txcode=REFRESH"));
		// The field count is read before the second refresh; an equal count afterwards shows that
		// refreshing again does not add the voice header fields twice.
		int fields = GWVoiceMsgCfg.getReqHeaderFieldSize();
		// Loopback listener on 19015 with a backlog of 1, opened before the refresh with update=d.
		// The refresh connects to it, and the first byte read is the update value 'd'.
		try (ServerSocket client = new ServerSocket(19015, 1, InetAddress.getByName("127.0.0.1"))) {
			assertEquals("refresh done!", GatewayFixture.get("/console.do?txcode=REFRESH&update=d"));
			try (Socket s = client.accept()) {
				assertEquals('d', s.getInputStream().read());
			}
		}
		assertEquals(fields, GWVoiceMsgCfg.getReqHeaderFieldSize());
		assertEquals("refresh done!", GatewayFixture.get("/console.do?txcode=REFRESH&logic=BalanceQueryM"));
		assertEquals("refresh lite done!", GatewayFixture.get("/console.do?txcode=REFRESHLITE"));
	}

	/** A code held from before (one since taken out of the message code file) is gone after a refresh. */
	@Test
	public void refreshKeepsOnlyTheConfiguredMessageCodes() throws Exception {
		// X014 is put straight into the registry; after REFRESH it is gone while E000 carries its
		// configured text, so refresh replaces the codes rather than merging into them.
		GWMsgCode.addMsgInfo("X014", "code no longer configured");
		assertEquals("refresh done!", GatewayFixture.get("/console.do?txcode=REFRESH"));
		assertNull(GWMsgCode.getMsgInfo("X014"));
		assertEquals("logic file failed to load", GWMsgCode.getMsgInfo("E000"));
	}

	@Test
	public void resetThreadRestartsAStoppedWorker() throws Exception {
		// Finds the worker by thread name; if none has that name, sweeper stays null and stop()
		// throws NullPointerException.
		Thread sweeper = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("SweeperThread(0)".equals(t.getName())) sweeper = t;
		}
		// Thread.stop ends the worker abruptly; join waits up to 5 s for it to die before CHKTHRD
		// is asked.
		sweeper.stop();
		sweeper.join(5000);
		String threads = GatewayFixture.get("/console.do?txcode=CHKTHRD");
		// After the stop the first flag reads N; RESETTHRD reports restart and CHKTHRD then shows
		// Y in that place.
		assertTrue(threads, threads.contains("<td>SweeperThread(0)</td><td>N/N</td>"));
		String reset = GatewayFixture.get("/console.do?txcode=RESETTHRD");
		assertTrue(reset, reset.contains("<td>SweeperThread(0)</td><td>restart</td>"));
		threads = GatewayFixture.get("/console.do?txcode=CHKTHRD");
		assertTrue(threads, threads.contains("<td>SweeperThread(0)</td><td>Y/N</td>"));
		// CHKQUEUE answers an HTML table whose first heading is datetime.
		assertTrue(GatewayFixture.get("/console.do?txcode=CHKQUEUE").startsWith("<table border=1><tr><td><b>datetime</b>"));
	}

	/** An unknown command gets an empty answer and changes nothing. */
	@Test
	public void unknownTxcodeAnswersNothing() throws Exception {
		assertEquals("", GatewayFixture.get("/console.do?txcode=NOSUCH"));
	}
}
