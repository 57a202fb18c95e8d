package com.obdafen.gateware;

import static org.junit.Assert.assertTrue;

import com.obdafen.GatewayFixture;

import org.junit.BeforeClass;
import org.junit.Test;

/** J0: the web application starts the gateway: configuration, daemon threads, listeners. */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
	}

	@Test
	public void startsThreadsAndListeners() throws Exception {
		GatewayFixture.waitForPort(19001);
		GatewayFixture.waitForPort(19002);
		GatewayFixture.waitForPort(19003);
		String threads = GatewayFixture.get("/console.do?txcode=CHKTHRD");
		assertTrue(threads, threads.contains("StatusQueryThread"));
	}
}
