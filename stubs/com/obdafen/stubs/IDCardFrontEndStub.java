/*
 * Stand-in for the ID-card verification front end that SFZCommHandler relays txcode 901 to
 * (termmsg.xml routes 901 through SFZCommHandler and IDMsgParser). It listens on 127.0.0.1:19014;
 * the gateway connects and sends 0x01 + 4-digit length + body + 0x03, the body in the fixed-width
 * request layout of 901. The answer, in one buffer, is 0x01 + the body's byte count in 4 digits +
 * the body in the 901 response layout (fields packed by IDMsgParser): fields named as in the
 * request are echoed; Retcode 0000 and Checkresult 00 when Idno is an 18-character ID number
 * whose check character holds (GB 11643), else 0001 and 01. No register of persons stands behind it.
 */
package com.obdafen.stubs;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.packetmsg.IDMsgParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class IDCardFrontEndStub {
	private static Logger logger = Logger.getLogger(IDCardFrontEndStub.class);
	private static final int PORT = 19014;
	private static final String TXCODE = "901";

	public static void main(String[] args) throws IOException {
		String cfg = PropertiesUtil.getString("xmlPath") + PropertiesUtil.getString("TermMessageXml");
		if (!XmlConfigLoader.LoadTermMessageCfg(cfg) || !IDMsgParser.class.getName().equals(GWTermMsgConfig.getMsgParserClass(TXCODE)))
			throw new IllegalStateException(cfg + " does not route " + TXCODE + " through IDMsgParser");
		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		logger.info("ID-card front end stand-in listening on 127.0.0.1:" + PORT);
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
			byte[] hb = new byte[5];
			in.readFully(hb);
			IDMsgParser parser = new IDMsgParser();
			MessageData req = parser.unpackHeader(hb, true);
			req.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, TXCODE);
			// read up to the 0x03 ender
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b = in.read(); b != 3 && b != -1; b = in.read())
				body.write(b);
			parser.unpackBody(body.toByteArray(), req, true);

			MessageData resp = new MessageData();
			resp.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, TXCODE);
			GWMessage def = new TermMsgParser().getMessageDefine(resp, false);
			for (int i = 0; i < def.getBodyFieldSize(); i++) {
				String name = def.getBodyField(i).getName();
				resp.addBodyField(name, TextUtil.noNull(req.getBodyField(name)).trim());
			}
			boolean valid = isIdNo(req.getBodyField("Idno"));
			resp.addBodyField("Retcode", valid ? "0000" : "0001");
			resp.addBodyField("Checkresult", valid ? "00" : "01");
			logger.info("Idno [" + req.getBodyField("Idno") + "] check " + (valid ? "passed" : "failed"));
			// IDMsgParser frames the body as 0x01 + 4 digits + body + 0x03; the reply states bytes
			byte[] packed = parser.packMessage(resp, false);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(1);
			out.write(GWCommon.getLengthBytes(packed.length - 6));
			out.write(packed, 5, packed.length - 6);
			s.getOutputStream().write(out.toByteArray());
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

	/** GB 11643: 17 digits, then the check character of the weighted sum (weights 2^(17-i) mod 11) */
	private static boolean isIdNo(String id) {
		id = TextUtil.noNull(id).trim();
		if (!id.matches("\\d{17}[\\dXx]"))
			return false;
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
