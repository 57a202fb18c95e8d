/*
 * Brings the shared gateway fixture up once for the class, then checks the started gateway and its
 * configuration loaders. It covers the listening ports and a daemon thread the console reports, a
 * task node's transition, and view-form event scripts loaded from a temporary XML file. It also
 * reloads from a configuration copy that lacks one logic file. That reload changes global
 * configuration, and a finally block restores it from the real xmlPath for later tests.
 */
package com.obdafen.gateware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obdafen.GatewayFixture;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWTaskNode;
import com.obdafen.gateware.config.flow.GWViewForm;
import com.obdafen.gateware.config.flow.GWViewList;
import com.obdafen.gateware.config.thread.GWThreadList;
import com.obdafen.util.PropertiesUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web application starts the gateway: configuration, daemon threads, listeners. */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
	}

	@Test
	public void startsThreadsAndListeners() throws Exception {
		// Each wait polls up to 100 times with 100 ms sleeps, about ten seconds, then throws
		// IllegalStateException.
		GatewayFixture.waitForPort(19001);
		GatewayFixture.waitForPort(19002);
		GatewayFixture.waitForPort(19003);
		String threads = GatewayFixture.get("/console.do?txcode=CHKTHRD");
		assertTrue(threads, threads.contains("StatusQueryThread"));
	}

	@Test
	public void taskNodeKeepsItsTransition() {
		GWTaskNode card = (GWTaskNode) GWLogic.getTransaction("PaymentActionM").getNode("card");
		assertEquals("result", card.getTransition().getToNode());
	}

	@Test
	public void viewFormKeepsEachEventScript() throws Exception {
		File f = File.createTempFile("views", ".xml");
		f.deleteOnExit();
		StringBuilder events = new StringBuilder();
		for (String e : new String[] { "onLoad", "onUnLoad", "onSubmit", "onError" }) {
			events.append("<").append(e).append("><![CDATA[var n = 1;]]></").append(e).append(">");
		}
		// The form goes in under txcode EventScripts, channel M and name input, the three keys
		// getViewForm looks it up by below.
		Files.write(f.toPath(), ("<view version=\"1.0\"><option scriptpath=\"\" backupChannel=\"\" dataquery=\"\"/>"
				+ "<ui txcode=\"EventScripts\"><form name=\"input\" channel=\"M\"><events>" + events
				+ "</events></form></ui></view>").getBytes("UTF-8"));
		assertTrue(XmlConfigLoader.loadViewCfg(f.getPath()));
		GWViewForm form = GWViewList.getViewForm("EventScripts", "M", "input");
		assertNotNull(form.getScriptOnLoad());
		assertNotNull(form.getScriptOnUnLoad());
		assertNotNull(form.getScriptOnSubmit());
		assertNotNull(form.getScriptOnError());
	}

	/** A copy of the configuration without one transaction's logic file: the loaders after the logic one still run. */
	@Test
	public void everyLoaderRunsWhenALogicFileIsMissing() throws Exception {
		String xmlPath = PropertiesUtil.getString("xmlPath");
		Path copy = Files.createTempDirectory("config");
		try (Stream<Path> files = Files.walk(Paths.get(xmlPath))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = copy.resolve(Paths.get(xmlPath).relativize(p).toString());
				// Files.walk yields a directory before its contents, so Files.copy creates each
				// directory before the files inside it. The root maps to copy itself, which
				// already exists and is skipped.
				if (!Files.isDirectory(to)) Files.copy(p, to);
			}
		}
		Files.delete(copy.resolve("logic/BalanceQueryM.xml"));
		try {
			XmlConfigLoader.reloadConfig(copy + "/");
			assertTrue(GWThreadList.threadSize() > 0);
		} finally {
			// This runs even when the assertion fails; the copy is then deleted deepest path
			// first, so each directory is empty when removed.
			XmlConfigLoader.reloadConfig(xmlPath);
			try (Stream<Path> files = Files.walk(copy)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
