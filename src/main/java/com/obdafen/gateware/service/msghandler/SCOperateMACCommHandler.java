/*
 * Handles a MAC request: process copies the self-area, termid, key type and MAC plain text from
 * the terminal request into a security-subsystem message, sends it through SCOperateMACChannel,
 * maps the reply to a terminal response, writes it and closes both streams. initial must run first
 * to supply the streams, the terminal parser and the request.
 */
package com.obdafen.gateware.service.msghandler;

import com.obdafen.channel.security.FSCOperateMACMsgBody;
import com.obdafen.channel.security.SCOperateMACChannel;
import com.obdafen.channel.security.TSCOperateMACMsg;
import com.obdafen.channel.security.TSCOperateMACMsgBody;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.common.GWStatistic;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.util.Charset;
import com.obdafen.util.TextUtil;
import com.obdafen.util.channel.Channel;
import com.obdafen.util.msg.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SCOperateMACCommHandler implements IMsgCommHandler {
	private Logger logger  = Logger.getLogger("SCOperateMACCommHandler");

	private String txcode = null;
	private String delim = null;
	private MessageData reqData = null;
	private TermMsgParser tparser = null;
	private InputStream in = null;
	private OutputStream out = null;
	private MessageData respData = null;
	@SuppressWarnings("unused")
	private boolean isHeader = true;
	
	public void initial(InputStream in, OutputStream out, 
			IMessageParser tparser, MessageData reqData) {
		this.reqData = reqData;
		this.tparser = (TermMsgParser)tparser;
		this.in = in;
		this.out = out;
	}
	
	public void process() throws Exception {
		logger.info("向安全子系统发送MAC运算的请求...");
	    
		// Copied into the response header so the terminal reply carries the request's transaction
		// code and delimiter.
		txcode = reqData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		delim = reqData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);

		Msg sendMsg = new TSCOperateMACMsg();
		TSCOperateMACMsgBody sendMsgBody = (TSCOperateMACMsgBody)sendMsg.getMsgBody();
		// Request fields are passed as read, without null handling.
		sendMsgBody.setSelfarea(reqData.getBodyField(GWConstant.TE_Selfarea));
		sendMsgBody.setTranname(GWConstant.TranName_OperateMAC_SC);
		sendMsgBody.setTermid(reqData.getBodyField(GWConstant.TE_Termid));
		sendMsgBody.setKeytype(reqData.getBodyField(GWConstant.TE_Keytype));
		sendMsgBody.setMacplaintext(reqData.getBodyField(GWConstant.TE_Macplaintext));
		sendMsg.setMsgBody(sendMsgBody);
		byte[] sendByte = sendMsg.pack();
		logger.info("发送给安全子系统的报文是[" + sendByte.length + "],[" + new String(sendByte) + "]");

		GWStatistic.incConnectScCount();
		Channel channel = new SCOperateMACChannel();
		Msg recvMsg = channel.send(sendMsg);
		FSCOperateMACMsgBody recvMsgBody = (FSCOperateMACMsgBody)recvMsg.getMsgBody();

		// recvMsg is packed again only to log its bytes.
		byte[] recvByte = recvMsg.pack();
		logger.info("接收到安全子系统的报文是[" + recvByte.length + "],[" + new String(recvByte) + "]");
		GWStatistic.incResponseScCount();
		GWStatistic.incDisconnectScCount();

		respData = new MessageData();
		respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);
		respData.addHeaderField(GWConstant.C_MSG_CFG_DELIM, delim);
		// Only an exact match with the security subsystem's success code gives the MAC success
		// return code; any other value, including null, gives the failure code.
		if(GWConstant.ReturnCode_Succ_SC.equals(TextUtil.noNull(recvMsgBody.getReturncode()))) {
			respData.addBodyField(GWConstant.TE_Retcode, GWConstant.ReturnCode_Succ_OperateMAC_TERM);
		} else {
			respData.addBodyField(GWConstant.TE_Retcode, GWConstant.ReturnCode_Fail_OperateMAC_TERM);
		}
		// MAC and self-area come from the security reply; date and time are echoed from the
		// terminal request.
		respData.addBodyField(GWConstant.TE_Mac, TextUtil.noNull(recvMsgBody.getMac()));
		respData.addBodyField(GWConstant.TE_Transdate, TextUtil.noNull(reqData.getBodyField(GWConstant.TE_Transdate)));
		respData.addBodyField(GWConstant.TE_Transtime, TextUtil.noNull(reqData.getBodyField(GWConstant.TE_Transtime)));
		respData.addBodyField(GWConstant.TE_Selfarea, TextUtil.noNull(recvMsgBody.getSelfarea()));

		byte[] respByte = tparser.packMessage(respData, false);

		// The hex dump is built only when debug logging is on.
		if(logger.isDebugEnabled()) {
			String ds = "";
			int length = respByte.length;
			for(int i = 0; i < length; i++) {
				ds += Charset.toHex(respByte[i]);
			}
			logger.debug("debug[" + ds + "]");
		}
		logger.info("回应给终端的报文是[" + respByte.length + "],[" + new String(respByte) + "]");
		// If this write throws, the exception propagates and the streams are not closed here.
		out.write(respByte);
		out.flush();
		
		GWStatistic.incTermResponseCount();
		
		// This handler closes the streams it was given; a close failure is only printed.
		try {
			out.close();
			in.close();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
}
