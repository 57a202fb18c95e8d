/*
 * Drives one request and response exchange with a backend over a MINA session. On open it packs
 * and writes the task's request, then assembles the reply across however many messageReceived
 * chunks arrive, unpacks it with the parser, hands it to the task and closes the session, whose
 * close then disposes the connector. initial must run before the session opens, since
 * sessionOpened reads the task and parser; sessionOpened in turn fills txcode and delim, which the
 * reply handling copies into the response header. The partial-reply fields are never reset after a
 * reply, so their state belongs to a single exchange.
 */
package com.obdafen.gateware.lite.net;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.lite.logic.ILiteTask;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;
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

/**
 * MSG通讯对象
 */
public class LiteNetCommHandler extends IoHandlerAdapter implements ICommHandler {
	private Logger logger = Logger.getLogger("LiteNetCommHandler");
	private String txcode = null;
	private String delim = null;
	private ILiteTask task = null;
	private MessageData respData = null;
	/**
	 * Stays true unless the first chunk is no longer than the header; then that chunk is taken as
	 * the header and the next chunk is taken whole as the body.
	 */
	private boolean isHeader = true;
	private IMessageParser dstParser = null;
	/**
	 * Cleared once a header has been parsed from a chunk that did not hold the whole body; later
	 * chunks are then appended to bbody.
	 */
	private boolean isFirst = true;
	private byte[] bbody = null;
	/**
	 * Body length declared in the reply header; lenStartPos counts the body bytes collected so
	 * far.
	 */
	private int bodyLength = 0;
	private int lenStartPos = 0;

	/**
	 * 初始化方法
	 * 
	 * @param task
	 * @param dstParser
	 */
	public void initial(ILiteTask task, IMessageParser dstParser) {
		this.task = task;
		this.dstParser = dstParser;
	}

	/**
	 * 处理出现异常
	 */
	public void exceptionCaught(IoSession session, Throwable t) throws Exception {
		// Any failure in this handler, including a bad body length, ends the session without
		// notifying the task.
		t.printStackTrace();
		session.close();
	}

	public void messageSent(IoSession session, Object message) throws Exception {
	}

	/**
	 * 处理收到的数据
	 */
	public void messageReceived(IoSession session, Object message) throws Exception {
		logger.debug("接收后台回应: " + session.getReadBytes() + " bytes.");
		IoBuffer buf = (IoBuffer) message;
		// Drains the buffer one byte at a time into an array that holds just this chunk.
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
				ds = ds + Charset.toHex(recvMsg[i]);
			}
			logger.debug("debug[" + ds + "]");
		}
		String recvstr = new String(recvMsg);
		logger.debug("收到回应[" + recvMsg.length + "][" + recvstr + "]");
		int hlen = this.dstParser.getRespMsgHeaderLength();
		/** 接收的数据一次处理 */
		if ((recvMsg.length > hlen || !this.isFirst) && (this.isHeader)) {
			logger.debug("一次处理");
			if (this.isFirst) {
				// The header is the first hlen bytes; the body length is then read as a decimal
				// string from the header field that the message definition names.
				byte[] bheader = new byte[hlen];
				System.arraycopy(recvMsg, 0, bheader, 0, hlen);
				this.respData = this.dstParser.unpackHeader(bheader, false);
				this.respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, this.txcode);
				this.respData.addHeaderField(GWConstant.C_MSG_CFG_DELIM, this.delim);
				GWMessage msg = this.dstParser.getMessageDefine(this.respData, false);
				String flen = msg.getBodyLengthField();
				// A non-numeric field throws NumberFormatException and a negative one throws the
				// IOException below; either one ends up in exceptionCaught.
				int blen = Integer.parseInt(this.respData.getHeaderField(flen).trim());
				if (blen < 0) {
					throw new IOException("invalid body length: " + blen);
				}
				this.bodyLength = blen;
				// Example with hlen 20 and a declared length of 100: a 70-byte first chunk gives
				// blenReal 50, so 50 body bytes are kept and lenStartPos becomes 50; a 120-byte
				// chunk instead takes the else branch and unpacks bytes 20 to 119, ignoring
				// anything after them.
				int blenReal = recvMsg.length - hlen;
				if (blenReal < blen) {
					this.isFirst = false;
					// 按实际收到的数据分配缓冲区
					this.bbody = new byte[blenReal];
					// lenStartPos is still 0 here, so the copy starts at the front of the new
					// buffer.
					System.arraycopy(recvMsg, hlen, this.bbody, this.lenStartPos, blenReal);
					this.lenStartPos = blenReal;
				} else {
					this.bbody = new byte[blen];
					System.arraycopy(recvMsg, hlen, this.bbody, 0, blen);
					this.dstParser.unpackBody(this.bbody, this.respData, false);
					logger.debug("收到后台回应，任务继续...");
					this.task.NotifyResponseMessage(this.respData);
					session.close();
				}
			} else {
				// Continuing the example, a 60-byte chunk copies min(60, 50) = 50 bytes into a
				// 100-byte buffer; since 50 + 60 reaches 100 the reply is complete, and the
				// surplus 10 bytes are dropped.
				int copyLen = Math.min(recvMsg.length, this.bodyLength - this.lenStartPos);
				byte[] grown = new byte[this.lenStartPos + copyLen];
				System.arraycopy(this.bbody, 0, grown, 0, this.lenStartPos);
				System.arraycopy(recvMsg, 0, grown, this.lenStartPos, copyLen);
				this.bbody = grown;
				if (this.lenStartPos + recvMsg.length < this.bodyLength) {
					this.lenStartPos += recvMsg.length;
				} else {
					this.dstParser.unpackBody(this.bbody, this.respData, false);
					logger.debug("收到后台回应，任务继续...");
					this.task.NotifyResponseMessage(this.respData);
					session.close();
				}
			}
		} else {
			// Reached only for a first chunk of at most hlen bytes, or after one: that chunk is
			// unpacked as the header, and the next chunk is unpacked whole as the body.
			logger.debug("二次处理");
			if (this.isHeader) {
				this.respData = this.dstParser.unpackHeader(recvMsg, false);
				this.respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, this.txcode);
				this.isHeader = false;
			} else {
				this.dstParser.unpackBody(recvMsg, this.respData, false);
				logger.debug("收到后台回应，任务继续...");
				this.task.NotifyResponseMessage(this.respData);
				session.close();
			}
		}
	}

	/**
	 * 关闭连接处理
	 */
	public void sessionClosed(IoSession session) throws Exception {
		logger.debug("处理完成, 连接断开!");
		// Disposes the connector that LiteNetComm.communicate created for this exchange, once the
		// reply, an error or the peer has closed the session.
		session.getService().dispose();
	}

	/**
	 * 执行发送数据给服务器端处理
	 */
	public void sessionOpened(IoSession session) throws Exception {
		logger.debug("向后台发送请求...");
		// Captured here so that messageReceived can stamp them onto the reply header.
		this.txcode = this.task.getRequestMessage().getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		this.delim = this.task.getRequestMessage().getHeaderField(GWConstant.C_MSG_CFG_DELIM);
		byte[] msgToMc = this.dstParser.packMessage(this.task.getRequestMessage(), true);
		// 空格替换为0
		for (int i = 0; i < msgToMc.length; i++) {
			// Applies to every byte of the packed message, header and body alike.
			if (msgToMc[i] == 32) {
				msgToMc[i] = 0;
			}
		}
		IoBuffer wb = IoBuffer.allocate(msgToMc.length);
		wb.put(msgToMc);
		wb.flip();
		session.write(wb);
		logger.debug("发送完毕: " + msgToMc.length + " bytes.");
	}

	public void initial(InputStream inputStream, OutputStream outputStream, IMessageParser parser,
			MessageData reqMsg) {
	}

	public void process() throws Exception {
	}

}
