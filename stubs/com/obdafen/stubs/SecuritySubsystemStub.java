/*
 * Stand-in for the security subsystem (the key-holding device behind SCFetchWorkKeyChannel,
 * SCOperateMACChannel and SCTranslatePINChannel). It listens on 127.0.0.1:19012; the gateway
 * connects and sends one request: the SCMsgHeader (4 bytes) and the body. The body is read with the
 * project's request classes (TSC*Msg) and the answer is packed, in one buffer, with the reply
 * classes (FSC*Msg), returncode 00 on success:
 * - tranname 20 (work key): issues a new key for termid + keytype (MD5 of them and the time), keeps
 *   it in memory and sends it with its check value (first 16 hex digits of the key's MD5);
 * - tranname 60 (MAC): the first 16 hex digits of the MD5 of the key and the MAC plaintext;
 * - tranname 30 (PIN): the PIN block passed through (one key stands on both sides here).
 * MAC and PIN need a key issued before (PIN: key type P of wk1_termid); with none, or a work-key
 * request without a termid, the answer is refusal code 05.
 */
package com.obdafen.stubs;

import com.obdafen.channel.security.FSCFetchWorkKeyMsg;
import com.obdafen.channel.security.FSCFetchWorkKeyMsgBody;
import com.obdafen.channel.security.FSCOperateMACMsg;
import com.obdafen.channel.security.FSCOperateMACMsgBody;
import com.obdafen.channel.security.FSCTranslatePINMsg;
import com.obdafen.channel.security.FSCTranslatePINMsgBody;
import com.obdafen.channel.security.SCMsgHeader;
import com.obdafen.channel.security.TSCFetchWorkKeyMsg;
import com.obdafen.channel.security.TSCFetchWorkKeyMsgBody;
import com.obdafen.channel.security.TSCOperateMACMsg;
import com.obdafen.channel.security.TSCOperateMACMsgBody;
import com.obdafen.channel.security.TSCTranslatePINMsg;
import com.obdafen.channel.security.TSCTranslatePINMsgBody;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.util.TextUtil;
import com.obdafen.util.encrypt.MD5Digest;
import com.obdafen.util.msg.Msg;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SecuritySubsystemStub {
	private static Logger logger = Logger.getLogger(SecuritySubsystemStub.class);
	private static final int PORT = 19012;
	private static final String REFUSED = "05";
	/** issued work keys by termid + "/" + keytype */
	private static final Map<String, String> keys = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		logger.info("security subsystem stand-in listening on 127.0.0.1:" + PORT);
		while (true) {
			final Socket s = server.accept();
			new Thread() {
				public void run() {
					serve(s);
				}
			}.start();
		}
	}

	private static void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			SCMsgHeader header = new SCMsgHeader();
			byte[] hb = new byte[header.getMsgHeaderLength()];
			in.readFully(hb);
			header.unpack(hb);
			byte[] body = new byte[header.getMsgBodyLength()];
			in.readFully(body);
			s.getOutputStream().write(answer(body).pack());
			s.getOutputStream().flush();
		} catch (Exception e) {
			logger.warn("exchange failed: " + e, e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The request class is the one whose layout unpacks the body with its own tranname. */
	private static Msg request(Msg msg, byte[] body, String tranname) {
		try {
			msg.unpackMsgBody(body);
			return tranname.equals(msg.getField("tranname")) ? msg : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static Msg answer(byte[] body) throws Exception {
		Msg req = request(new TSCFetchWorkKeyMsg(), body, GWConstant.TranName_FetchWorkKey_SC);
		if (req != null) {
			TSCFetchWorkKeyMsgBody rb = (TSCFetchWorkKeyMsgBody) req.getMsgBody();
			String termid = TextUtil.noNull(rb.getTermid()).trim();
			String wk = termid.length() == 0 ? "" : MD5Digest.encrypt(termid + rb.getKeytype() + System.nanoTime());
			if (wk.length() > 0)
				keys.put(termid + "/" + TextUtil.noNull(rb.getKeytype()).trim(), wk);
			FSCFetchWorkKeyMsg resp = new FSCFetchWorkKeyMsg();
			FSCFetchWorkKeyMsgBody b = (FSCFetchWorkKeyMsgBody) resp.getMsgBody();
			b.setSelfarea(TextUtil.noNull(rb.getSelfarea()));
			b.setTranname(rb.getTranname());
			b.setReturncode(wk.length() > 0 ? GWConstant.ReturnCode_Succ_SC : REFUSED);
			b.setKeytype(TextUtil.noNull(rb.getKeytype()));
			b.setWkcv(wk.length() > 0 ? MD5Digest.encrypt(wk).substring(0, 16) : "");
			b.setWk(wk);
			return resp;
		}
		req = request(new TSCOperateMACMsg(), body, GWConstant.TranName_OperateMAC_SC);
		if (req != null) {
			TSCOperateMACMsgBody rb = (TSCOperateMACMsgBody) req.getMsgBody();
			String wk = keys.get(TextUtil.noNull(rb.getTermid()).trim() + "/" + TextUtil.noNull(rb.getKeytype()).trim());
			FSCOperateMACMsg resp = new FSCOperateMACMsg();
			FSCOperateMACMsgBody b = (FSCOperateMACMsgBody) resp.getMsgBody();
			b.setSelfarea(TextUtil.noNull(rb.getSelfarea()));
			b.setTranname(rb.getTranname());
			b.setReturncode(wk != null ? GWConstant.ReturnCode_Succ_SC : REFUSED);
			b.setMac(wk != null ? MD5Digest.encrypt(wk + TextUtil.noNull(rb.getMacplaintext()).trim()).substring(0, 16) : "");
			return resp;
		}
		req = request(new TSCTranslatePINMsg(), body, GWConstant.TranName_TranslatePIN_SC);
		if (req == null)
			throw new IOException("unknown request [" + new String(body) + "]");
		TSCTranslatePINMsgBody rb = (TSCTranslatePINMsgBody) req.getMsgBody();
		boolean known = keys.containsKey(TextUtil.noNull(rb.getWk1_termid()).trim() + "/P");
		FSCTranslatePINMsg resp = new FSCTranslatePINMsg();
		FSCTranslatePINMsgBody b = (FSCTranslatePINMsgBody) resp.getMsgBody();
		b.setSelfarea(TextUtil.noNull(rb.getSelfarea()));
		b.setTranname(rb.getTranname());
		b.setReturncode(known ? GWConstant.ReturnCode_Succ_SC : REFUSED);
		b.setPin(known ? TextUtil.noNull(rb.getPin()).trim() : "");
		return resp;
	}
}
