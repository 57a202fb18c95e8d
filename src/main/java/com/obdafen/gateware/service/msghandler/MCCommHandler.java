/*
 * Forwards a terminal request to the main-control host over a MINA session and relays the host's
 * reply to the terminal's output stream. initial must run first: it stores the request, the
 * streams and the terminal parser, and obtains the MC parser. sessionOpened packs the request,
 * turns spaces into zero bytes outside the given ranges, and writes it. messageReceived then
 * rebuilds the reply header and body across one or more reads, using isFirst, isHeader, bbody and
 * lenStartPos as shared state. It repacks the reply with the terminal parser, writes it out and
 * closes the session, after which sessionClosed closes both streams.
 */
package com.obdafen.gateware.service.msghandler;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.common.GWStatistic;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MCMsgParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.util.Charset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class MCCommHandler extends IoHandlerAdapter implements IMsgCommHandler {

	private Logger logger = Logger.getLogger("MCCommHandler");
	private Logger logfwd = Logger.getLogger("LogFwdMsg");

	private String txcode = null;
	private String delim = null;
	private MessageData reqData = null;
	private MCMsgParser mparser = null;
	private TermMsgParser tparser = null;
	private InputStream in = null;
	private OutputStream out = null;
	private MessageData respData = null;
	/**
	 * Stays true until the two-read path has taken a bare header chunk; from then on every chunk
	 * goes to the else branch and is unpacked as the whole body.
	 */
	private boolean isHeader = true;
	private boolean isFirst = true; // 是否是第一次收到主控回应
	private byte[] bbody = null;// 主控报文包体缓冲

	/**
	 * Also the write offset into bbody for the next chunk.
	 */
	private int lenStartPos = 0;// 缓冲数据长度记数

	public void initial(InputStream in, OutputStream out, IMessageParser tparser, MessageData reqData) {
		this.reqData = reqData;
		this.mparser = (MCMsgParser) MsgParserFactory.getMCMsgParser();
		// Called before any pack or unpack by this handler; getLogPackets is written to the
		// forward log once the reply has gone to the terminal.
		this.mparser.initLogPackets();
		this.tparser = (TermMsgParser) tparser;
		this.in = in;
		this.out = out;
	}

	/**
	 * Counts the failure, closes the MINA session and both terminal streams; an IOException while
	 * closing is only printed and logged.
	 */
	public void exceptionCaught(IoSession session, Throwable e) throws Exception {
		GWStatistic.incExceptionMcCount();
		e.printStackTrace();
		session.close();
		try {
			out.flush();
			out.close();
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			logger.error("exceptionCaught error:" + ex.getMessage());
		}
	}

	public void messageReceived(IoSession session, Object message) throws Exception {
		GWStatistic.incResponseMcCount();
		logger.debug("\u63a5\u6536\u4e3b\u63a7\u56de\u5e94: " + session.getReadBytes() + " bytes.");

		IoBuffer buf = (IoBuffer) message;

		// Drains every remaining byte of the buffer, in order, into recvMsg.
		ArrayList list = new ArrayList();
		while (buf.hasRemaining()) {
			list.add(new Byte(buf.get()));
		}

		byte[] recvMsg = new byte[list.size()];

		Iterator it = list.iterator();
		int index = 0;
		while (it.hasNext()) {
			recvMsg[index] = ((Byte) it.next()).byteValue();
			index++;
		}

		if (logger.isDebugEnabled()) {
			String ds = "";
			for (int i = 0; i < recvMsg.length; i++) {
				ds += Charset.toHex(recvMsg[i]);
			}
			logger.debug("debug[" + ds + "]");
		}

		String recvstr = new String(recvMsg);
		logger.debug("\u6536\u5230\u56de\u5e94[" + recvMsg.length + "][" + recvstr + "]");

		// The header length comes from the MC parser; it decides whether a chunk can hold more
		// than a bare header.
		int hlen = mparser.getRespMsgHeaderLength();
		// Fast path: the chunk holds more than a full header, or continues a body split across
		// reads. Otherwise the chunk is taken as a bare header, then as a bare body on the next call.
		if ((recvMsg.length > hlen || !isFirst) && isHeader) {// 一次读取所有主控返回
			logger.debug("一次处理");
			// Example: hlen 20, blen 100 and a first chunk of 70 bytes give blenReal 50 < 100, so
			// 50 bytes go to bbody at offset 0, lenStartPos becomes 50 and isFirst false. A next
			// chunk of 60 bytes gives copyLen min(60, 50) = 50, which fills bbody and triggers the
			// reply.
			if (isFirst) { // 如果是第一次收到主控应答
				byte[] bheader = new byte[hlen];
				System.arraycopy(recvMsg, 0, bheader, 0, hlen);
				respData = mparser.unpackHeader(bheader, false);
				// txcode and delim were captured from the request in sessionOpened; they are set
				// on respData before it goes to getMessageDefine and is later packed for the
				// terminal.
				respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);
				respData.addHeaderField(GWConstant.C_MSG_CFG_DELIM, delim);
				GWMessage msg = mparser.getMessageDefine(respData, false);
				String flen = msg.getBodyLengthField();
				// The header field named by the message definition holds the body length as text;
				// trim removes padding, and non-numeric text makes parseInt throw
				// NumberFormatException.
				int blen = Integer.parseInt(respData.getHeaderField(flen).trim());
				// Rejected here, before the allocation below, which would otherwise throw
				// NegativeArraySizeException.
				if (blen < 0) {
					throw new IOException("invalid body length: " + blen);
				}
				bbody = new byte[blen];

				int blenReal = recvMsg.length - hlen;

				if (blenReal < blen) {// 如果还没读取完
					isFirst = false;
					// lenStartPos is still 0 on the first chunk, so the partial body starts at the
					// front of bbody.
					System.arraycopy(recvMsg, hlen, bbody, lenStartPos, blenReal);
					lenStartPos = blenReal;// 开始相加
				} else {
					// Bytes beyond blen in this chunk are ignored.
					System.arraycopy(recvMsg, hlen, bbody, 0, blen);
					mparser.unpackBody(bbody, respData, false);
					logger.debug("向终端回应报文...");
					// The self-area fix runs before packing, and the reply is flushed before the
					// session closes; sessionClosed then closes the streams.
					processSpecialPackMessage(respData, reqData);
					byte[] respByte = tparser.packMessage(this.respData, false);
					out.write(respByte);
					out.flush();
					session.close();
					logfwd.info(mparser.getLogPackets());
				}
			} else {// 之前到缓冲里数据
				// Capped at the space left in bbody, so any extra bytes are dropped instead of
				// overflowing the array.
				int copyLen = Math.min(recvMsg.length, bbody.length - lenStartPos);
				System.arraycopy(recvMsg, 0, bbody, lenStartPos, copyLen);
				if ((lenStartPos + copyLen) < bbody.length) {// 如果还没读取完
					lenStartPos += copyLen;
				} else {
					mparser.unpackBody(bbody, respData, false);
					logger.debug("向终端回应报文...");
					processSpecialPackMessage(respData, reqData);
					byte[] respByte = tparser.packMessage(this.respData, false);
					out.write(respByte);
					out.flush();
					session.close();
					logfwd.info(mparser.getLogPackets());
				}
			}
		} else {
			logger.debug("二次处理");
			// A chunk of at most hlen bytes on the first read is unpacked whole as the header; the
			// next chunk is unpacked whole as the body with no length check.
			if (isHeader) {
				respData = mparser.unpackHeader(recvMsg, false);
				respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);
				isHeader = false;
			} else {
				mparser.unpackBody(recvMsg, respData, false);
				processSpecialPackMessage(respData, reqData);
				byte[] respByte = tparser.packMessage(this.respData, false);
				logger.debug("向终端回应报文...");
				out.write(respByte);
				out.flush();
				session.close();
				logfwd.info(mparser.getLogPackets());
			}
		}
		// Counted for every received chunk, including partial ones.
		GWStatistic.incTermResponseCount();
	}

	/**
	 * 特殊情况的处理, 返回自定义区域的值是一样的
	 * 
	 * @param respMsg
	 * @param reqMsg
	 */
	private static void processSpecialPackMessage(MessageData respMsg, MessageData reqMsg) {
		// The response's own self-area value is moved into the memo field before being overwritten
		// by the request's value; reversing the two lines would lose it.
		if (reqMsg.needReturnTheSameSelfarea()) {
			respMsg.addBodyField(GWConstant.TE_Memo, respMsg.getBodyField(GWConstant.TE_Selfarea));
			respMsg.addBodyField(GWConstant.TE_Selfarea, reqMsg.getBodyField(GWConstant.TE_Selfarea));
		}
	}

	/**
	 * Counts the disconnect on both the MC and terminal sides and closes the terminal streams;
	 * close errors are only logged.
	 */
	public void sessionClosed(IoSession session) throws Exception {
		GWStatistic.incDisconnectMcCount();
		GWStatistic.incTermDisconnectCount();
		logger.debug("\u5904\u7406\u5b8c\u6210, \u8fde\u63a5\u65ad\u5f00!");
		try {
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("sessionClosed error: " + e.getMessage());
		}
	}

	public void sessionOpened(IoSession session) throws Exception {
		logger.debug("\u5411\u4e3b\u63a7\u53d1\u9001\u8bf7\u6c42...");

		// Kept in fields because messageReceived adds them to the response header.
		txcode = reqData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		delim = reqData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);
		boolean termidIS32Len = false;
		String termid = reqData.getBodyField("Termid");
		termid = termid == null ? "" : termid.trim();
		// Example: termid "12345678!XYZ" has '!' at index 8, so every kept range below moves up by
		// 10; the length check avoids charAt throwing on short ids.
		if (termid.length() > 8 && termid.charAt(8) == '!') {
			termidIS32Len = true;
		}
		// byte ranges of 061/078 messages whose spaces are kept as-is
		int field061Start = 194;
		int field061End = 201;
		int field078Start = 188;
		int field078End = 195;
		if (termidIS32Len) {
			field061Start = 204;
			field061End = 211;
			field078Start = 198;
			field078End = 205;
		}

		byte[] msgToMc = mparser.packMessage(reqData, true);
		int msgLength = msgToMc.length;
		for (int i = 0; i < msgLength; i++) {
			// Other txcodes have every space replaced by a zero byte. For "061", byte 195 keeps
			// its space while byte 100 becomes 0; both bounds are inclusive.
			if ((!"061".equals(txcode) && !"078".equals(txcode))
					|| ("061".equals(txcode) && (i < field061Start || i > field061End))
					|| ("078".equals(txcode) && (i < field078Start || i > field078End))) {
				if (msgToMc[i] == ' ')
					msgToMc[i] = 0;
			}
		}
		// Sized to the message exactly; flip sets the limit to the bytes written and the position
		// to 0 so the whole message is sent.
		IoBuffer wb = IoBuffer.allocate(msgToMc.length);
		wb.put(msgToMc);
		wb.flip();
		session.write(wb);
		logger.debug("\u53d1\u9001\u5b8c\u6bd5: " + msgToMc.length + " bytes.");
	}

	public void messageSent(IoSession session, Object message) throws Exception {
		// Fires after each completed write; sessionOpened writes once, so this counts once per
		// exchange.
		GWStatistic.incConnectMcCount();
	}

	/**
	 * Left empty: this handler is driven by MINA session callbacks instead.
	 */
	public void process() throws Exception {
	}
}
