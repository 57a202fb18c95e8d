package com.obdafen;

import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

/**
 * Starts, once per test run, the host stand-ins of stubs/ and the web application in Jetty as
 * `mvn jetty:run` does (src/main/webapp on 127.0.0.1:8080, JNDI from jetty-env.xml), so that
 * EBSPActionServlet starts the gateway; and talks to it over HTTP and TCP.
 */
public class GatewayFixture {
	public static final String BASE = "http://127.0.0.1:8080";
	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (started) return;
		String[] stubs = { "MCHostStub", "VoiceHostStub", "SecuritySubsystemStub", "IDCardFrontEndStub" };
		int[] ports = { 19011, 19013, 19012, 19014 };
		for (int i = 0; i < stubs.length; i++) {
			final Class c = Class.forName("com.obdafen.stubs." + stubs[i]);
			Thread t = new Thread(() -> {
				try {
					c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.setDaemon(true);
			t.start();
			waitForPort(ports[i]);
		}
		// the stand-ins loaded the message XMLs into the registries the gateway fills again at its start
		GWMCMsgConfig.clear();
		GWTermMsgConfig.clear();
		GWVoiceMsgCfg.clear();
		Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent classes come first, so the webapp fills the same registries that were cleared
		// above rather than its own copies.
		webapp.setParentLoaderPriority(true);
		// The Env and Plus configurations read the JNDI entries of jetty-env.xml.
		webapp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration(), new JettyWebXmlConfiguration() });
		server.setHandler(webapp);
		server.start();
		started = true;
	}

	public static void waitForPort(int port) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 seconds, before giving up.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("nothing listens on " + port);
	}

	/** GET of path?query on the web application; the answer text. */
	public static String get(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
		// Redirects are not followed, so a test sees the 3xx answer itself.
		c.setInstanceFollowRedirects(false);
		// From status 400 up, the body is on the error stream, and getInputStream would throw.
		return new String(readAll(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
	}

	/** Sends text to a TCP port and reads the answer until the peer closes or is quiet for a second. */
	public static String exchange(int port, String request) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// 20 seconds for the first bytes. After data arrives, one quiet second ends the read.
			s.setSoTimeout(20000);
			OutputStream out = s.getOutputStream();
			// Requests and answers are GBK text.
			out.write(request.getBytes("GBK"));
			out.flush();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = s.getInputStream();
			byte[] b = new byte[4096];
			int n;
			try {
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
					s.setSoTimeout(1000);
				}
			} catch (java.net.SocketTimeoutException e) {
				// A timeout after some data is the normal end of the answer; a timeout with
				// nothing received is a failure.
				if (buf.size() == 0) throw e;
			}
			return new String(buf.toByteArray(), "GBK");
		}
	}

	/** Writes b in two segments, cut bytes first, with a pause between, as a slow peer does. */
	public static void writeInTwo(OutputStream out, byte[] b, int cut) throws Exception {
		out.write(b, 0, cut);
		out.flush();
		// The pause makes the peer see two separate reads.
		Thread.sleep(300);
		out.write(b, cut, b.length - cut);
		out.flush();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
