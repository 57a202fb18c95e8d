/*
 * Stand-in for the main-control (MC) host, the outside system that MCCommHandler, MCSocketClient
 * and the lite MC steps talk to. It listens where <mcconfig> of the MC message XML points
 * (127.0.0.1:19011) and serves every txcode that XML defines. A request is the request header plus
 * the fixed-width body (the gateway sends 0x20 as 0x00); it is read with the project's own parser.
 * The answer is that txcode's response layout: header and body fields the request also carries are
 * taken from it, Retcode is the first code of MCReturnSucc, every other field keeps its configured
 * value or blank padding. A connection may carry several requests and ends when the gateway closes.
 * Start: mvn -q exec:java -Dexec.mainClass=com.obdafen.stubs.MCHostStub
 */
package com.obdafen.stubs;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.util.PropertiesUtil;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class MCHostStub {
	private static Logger logger = Logger.getLogger("MCHostStub");

	public static void main(String[] args) throws Exception {
		if (!XmlConfigLoader.LoadMCMessageCfg(PropertiesUtil.getString("xmlPath") + PropertiesUtil.getString("MCMessageXml"))) {
			throw new IllegalStateException("MC message XML not loaded");
		}
		serve(GWMCMsgConfig.getMcAddr(), GWMCMsgConfig.getMcPort(), false);
	}

	/**
	 * Shared with VoiceHostStub: voice selects the voice message configuration, its success code
	 * and its delimited body, whose 0x00 bytes are turned back into spaces before unpacking.
	 */
	static void serve(String host, int port, final boolean voice) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
		logger.info("listening on " + host + ":" + port);
		while (true) {
			final Socket socket = server.accept();
			new Thread(() -> talk(socket, voice)).start();
		}
	}

	private static void talk(Socket socket, boolean voice) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			IMessageParser parser = voice ? MsgParserFactory.getVoiceMsgParser() : MsgParserFactory.getMCMsgParser();
			while (true) {
				byte[] header = new byte[parser.getReqMsgHeaderLength()];
				try {
					in.readFully(header);
				} catch (EOFException eof) {
					return;
				}
				MessageData req = parser.unpackHeader(header, true);
				MessageData resp = new MessageData();
				int hsize = voice ? GWVoiceMsgCfg.getReqHeaderFieldSize() : GWMCMsgConfig.getReqHeaderFieldSize();
				for (int i = 0; i < hsize; i++) {
					GWMsgField field = voice ? GWVoiceMsgCfg.getReqHeaderField(i) : GWMCMsgConfig.getReqHeaderField(i);
					String value = req.getHeaderField(field.getName()).trim();
					req.addHeaderField(field.getName(), value);
					resp.addHeaderField(field.getName(), value);
				}
				GWMessage reqDef = parser.getMessageDefine(req, true);
				byte[] body = new byte[Integer.parseInt(req.getHeaderField(reqDef.getBodyLengthField()))];
				in.readFully(body);
				for (int i = 0; voice && i < body.length; i++) {
					if (body[i] == 0) {
						body[i] = ' ';
					}
				}
				parser.unpackBody(body, req, true);
				GWMessage respDef = parser.getMessageDefine(resp, false);
				for (int i = 0; i < respDef.getBodyFieldSize(); i++) {
					String name = respDef.getBodyField(i).getName();
					if (req.getBodyField(name) != null) {
						resp.addBodyField(name, req.getBodyField(name).trim());
					}
				}
				if (voice) {
					resp.addBodyField(GWConstant.C_MSG_CFG_VRESPCODE, GWConstant.C_VOICE_SUCC);
				} else {
					resp.addBodyField(GWConstant.C_MSG_CFG_MCRESPCODE, GWConstant.C_MCTRAN_SUCC[0]);
				}
				byte[] answer = parser.packMessage(resp, false);
				out.write(answer);
				out.flush();
				logger.info("txcode " + parser.getMessageTxcode(req) + ": answered " + answer.length + " bytes");
			}
		} catch (Exception ex) {
			logger.error("exchange failed", ex);
		}
	}
}
