/*
 * Switches the gateway's configuration registries from XML to the database loader, checks what the
 * DBQuery transaction, views, actions, threads and messages hold, then runs a two-step flow
 * through the HTTP adapter. The registries are reached through static calls and shared with other
 * test classes in the run. For that reason the @AfterClass method reloads the XML configuration
 * from the xmlPath property once the class is done.
 */
package com.obdafen.gateware.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obdafen.GatewayFixture;
import com.obdafen.gateware.config.DBConfigLoader;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.flow.GWActionList;
import com.obdafen.gateware.config.flow.GWFormControl;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.config.flow.GWViewList;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.thread.GWThreadList;
import com.obdafen.util.PropertiesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DBConfigLoader.loadConfig() fills the registries from the transaction DBQuery of db/schema.sql
 * as the XML loader fills them, and a flow runs on them. The XML config is reloaded afterwards.
 */
public class DBConfigLoaderTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
	}

	@AfterClass
	public static void restoreXmlConfig() {
		// Without this reload, later test classes would run on the database-loaded registries.
		XmlConfigLoader.reloadConfig(PropertiesUtil.getString("xmlPath"));
	}

	@Test
	public void loadsTheTransactionAndAFlowRunsOnIt() throws Exception {
		assertTrue(DBConfigLoader.loadConfig());
		GWTransaction tran = GWLogic.getTransaction("DBQuery");
		assertEquals("input", tran.getStartState().getViewName());
		assertEquals("result", tran.getStartState().getViewEventOnSubmit().getTransition().getToNode());
		assertEquals("result", tran.getNode("result").getViewName());
		assertEquals("common-end", tran.getEndState().getViewName());
		// The bank control is a data set of two items whose order is not fixed, so the loop
		// accepts either pairing in either position.
		GWFormControl bank = GWViewList.getViewForm("DBQuery", "M", "input").getControl("bank");
		assertTrue(bank.isDataSet());
		assertEquals(2, bank.itemSize());
		for (int i = 0; i < 2; i++) {
			// as in the XML loader: name is the label text, value the value sent
			String name = bank.getItem(i).getName(), value = bank.getItem(i).getValue();
			assertTrue(name + "=" + value, "First bank=102".equals(name + "=" + value) || "Second bank=103".equals(name + "=" + value));
		}
		assertTrue(GWActionList.getAction("BalanceQuery", "M").getInputItem("Cardno").isRequired());
		// One configured thread, and a first body field of 19 in the 078 request message.
		assertEquals(1, GWThreadList.threadSize());
		assertEquals(19, GWMCMsgConfig.getMessage("078").getRequestMessage().getBodyField(0).getLength());

		// The nanoTime suffix gives each run a new session id. The first request, with an empty
		// view, lands on start/input. Submitting onSubmit with data_Bankno=103 moves to the result
		// node, whose answer echoes Bankno=103.
		String req = "/httpAdapter.do?ver=1&term=T01&termtype=1&sid=DB" + System.nanoTime() + "&channel=M&txcode=DBQuery&type=req";
		String answer = GatewayFixture.get(req + "&node=start&view=");
		assertTrue(answer, answer.contains("&node=start&view=input&"));
		answer = GatewayFixture.get(req + "&node=start&view=input&event=onSubmit&data_Bankno=103");
		assertTrue(answer, answer.contains("&node=result&view=result&"));
		assertTrue(answer, answer.contains("Bankno=103"));
	}
}
