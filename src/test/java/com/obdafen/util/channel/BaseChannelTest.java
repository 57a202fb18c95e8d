/*
 * Tests BaseChannel's work-key exchange: send packs a TSC request, and the channel must return the
 * matching FSC reply body. host serves one connection on a loopback port from a daemon thread. It
 * reads a 4-character length header and that many body bytes, then answers with the given key
 * (after a delay, possibly in two writes) or stays silent. The tests check concurrent sends,
 * replies split across reads, and silent or refused hosts.
 */
package com.obdafen.util.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdafen.GatewayFixture;
import com.obdafen.channel.security.FSCFetchWorkKeyMsg;
import com.obdafen.channel.security.FSCFetchWorkKeyMsgBody;
import com.obdafen.channel.security.TSCFetchWorkKeyMsg;
import com.obdafen.channel.security.TSCFetchWorkKeyMsgBody;
import com.obdafen.util.msg.Msg;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** A security channel's work-key exchange with a host on a local port. */
public class BaseChannelTest {
	static final String KEY1 = "11111111111111111111111111111111", KEY2 = "22222222222222222222222222222222";

	/** Serves one request: answers wk after delayMs, in two writes if split; with no wk, never answers. */
	static int host(final String wk, final long delayMs, final boolean split) throws Exception {
		// Port 0 lets the system pick a free port. The socket is bound before the thread starts,
		// so a connect queues even if it comes before accept().
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (ServerSocket ss = server; Socket s = ss.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] h = new byte[4];
				in.readFully(h);
				// The header is trimmed before parsing, so "  42" reads and discards 42 body
				// bytes.
				in.readFully(new byte[Integer.parseInt(new String(h).trim())]);
				// With no key the host blocks on read until the client closes, never sending a
				// reply.
				if (wk == null) {
					in.read();
					return;
				}
				Thread.sleep(delayMs);
				FSCFetchWorkKeyMsg r = new FSCFetchWorkKeyMsg();
				FSCFetchWorkKeyMsgBody b = (FSCFetchWorkKeyMsgBody) r.getMsgBody();
				b.setSelfarea("");
				b.setTranname("20");
				b.setReturncode("00");
				b.setKeytype("M");
				b.setWkcv("0123456789ABCDEF");
				b.setWk(wk);
				byte[] a = r.pack();
				// With split the packed reply goes out in two writes cut after 10 bytes; otherwise
				// it goes out in one.
				GatewayFixture.writeInTwo(s.getOutputStream(), a, split ? 10 : a.length);
				// Holding the socket open after replying means the channel cannot rely on
				// end-of-stream and must read the reply by its own length.
				in.read();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	static BaseChannel channel(int port) throws Exception {
		return new BaseChannel("127.0.0.1", port, 5, 2, new FSCFetchWorkKeyMsg()) {
		};
	}

	static FSCFetchWorkKeyMsgBody send(BaseChannel c) throws Exception {
		Msg m = new TSCFetchWorkKeyMsg();
		TSCFetchWorkKeyMsgBody b = (TSCFetchWorkKeyMsgBody) m.getMsgBody();
		b.setTranname("20");
		b.setKeytype("M");
		b.setTermid("TERM0001");
		return (FSCFetchWorkKeyMsgBody) c.send(m).getMsgBody();
	}

	@Test
	public void concurrentSendsEachGetTheirOwnReply() throws Exception {
		ExecutorService ex = Executors.newFixedThreadPool(2);
		// The slow host answers after 1000 ms. The second send starts 300 ms later, so the fast
		// reply arrives while the slow one is still pending; each future must still get its own
		// host's key.
		BaseChannel slow = channel(host(KEY1, 1000, false)), fast = channel(host(KEY2, 0, false));
		Future<String> a = ex.submit(() -> send(slow).getWk());
		Thread.sleep(300);
		Future<String> b = ex.submit(() -> send(fast).getWk());
		assertEquals(KEY1, a.get());
		assertEquals(KEY2, b.get());
		ex.shutdown();
	}

	@Test
	public void replyInTwoReadsIsReadWhole() throws Exception {
		FSCFetchWorkKeyMsgBody r = send(channel(host(KEY1, 0, true)));
		assertEquals("00", r.getReturncode());
		assertEquals(KEY1, r.getWk());
	}

	@Test(timeout = 20000)
	public void silentOrRefusedHostEndsTheExchangeAndReleasesTheConnector() throws Exception {
		// A silent host yields a reply whose return code is null instead of an exception; the 20 s
		// timeout bounds the wait. The refused case binds and then closes a port, so the send must
		// throw and leave the channel's connector disposed.
		assertNull(send(channel(host(null, 0, false))).getReturncode());
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		BaseChannel c = channel(closed.getLocalPort());
		closed.close();
		try {
			send(c);
			fail("a refused connection answered");
		} catch (Exception e) {
			assertTrue(c.connector.isDisposed());
		}
	}
}
