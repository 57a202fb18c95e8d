/*
 * Handles a work-key fetch: process builds a request for the security subsystem from the terminal
 * request, sends it through SCFetchWorkKeyChannel, maps the reply to a terminal response, writes
 * it and closes both streams. initial must run first to supply the streams, the terminal parser
 * and the request. main loads the XML config named by the xmlPath property, packs a sample 061
 * message with the terminal parser and prints its length and text.
 */
package com.obdafen.gateware.service.msghandler;

import com.obdafen.channel.security.FSCFetchWorkKeyMsgBody;
import com.obdafen.channel.security.SCFetchWorkKeyChannel;
import com.obdafen.channel.security.TSCFetchWorkKeyMsg;
import com.obdafen.channel.security.TSCFetchWorkKeyMsgBody;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.common.GWStatistic;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.util.Charset;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.TextUtil;
import com.obdafen.util.channel.Channel;
import com.obdafen.util.msg.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SCFetchWorkKeyCommHandler implements IMsgCommHandler {

	private Logger logger  = Logger.getLogger("SCFetchWorkKeyCommHandler");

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
		logger.info("向安全子系统发送签取工作密钥的请求...");
	    
		// Both are copied into the response header so the terminal reply carries the request's
		// transaction code and delimiter.
		txcode = reqData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		delim = reqData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);

		Msg sendMsg = new TSCFetchWorkKeyMsg();
		TSCFetchWorkKeyMsgBody sendMsgBody = (TSCFetchWorkKeyMsgBody)sendMsg.getMsgBody();
		sendMsgBody.setTranname(GWConstant.TranName_FetchWorkKey_SC);
		sendMsgBody.setKeytype(reqData.getBodyField(GWConstant.TE_Keytype));
		String insid = TextUtil.noNull(reqData.getBodyField(GWConstant.TE_Insid));
		// Example: insid "AB123456" sends termid "123456"; ids of two characters or fewer are sent
		// whole.
		sendMsgBody.setTermid(insid.length() > 2 ? insid.substring(2) : insid);
		sendMsg.setMsgBody(sendMsgBody);
		byte[] sendByte = sendMsg.pack();
		logger.info("发送给安全子系统的报文是[" + sendByte.length + "],[" + new String(sendByte) + "]");

		GWStatistic.incConnectScCount();
		Channel channel = new SCFetchWorkKeyChannel();
		// The reply body is cast to FSCFetchWorkKeyMsgBody; recvMsg is packed again below only to
		// log its bytes.
		Msg recvMsg = channel.send(sendMsg);
		FSCFetchWorkKeyMsgBody recvMsgBody = (FSCFetchWorkKeyMsgBody)recvMsg.getMsgBody();

		byte[] recvByte = recvMsg.pack();
		logger.info("接收到安全子系统的报文是[" + recvByte.length + "],[" + new String(recvByte) + "]");
		GWStatistic.incResponseScCount();
		GWStatistic.incDisconnectScCount();

		respData = new MessageData();
		respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);
		respData.addHeaderField(GWConstant.C_MSG_CFG_DELIM, delim);
		// Only an exact match with the security subsystem's success code gives the success return
		// code; any other value, including null, gives the failure code.
		if(GWConstant.ReturnCode_Succ_SC.equals(TextUtil.noNull(recvMsgBody.getReturncode()))) {
			respData.addBodyField(GWConstant.TE_Retcode, GWConstant.ReturnCode_Succ_FetchWorkKey_TERM);
		} else {
			respData.addBodyField(GWConstant.TE_Retcode, GWConstant.ReturnCode_Fail_FetchWorkKey_TERM);
		}
		// Key type, work key and check value come from the security reply, while insid, date and
		// time are echoed from the terminal request.
		respData.addBodyField(GWConstant.TE_Keytype, TextUtil.noNull(recvMsgBody.getKeytype()));
		respData.addBodyField(GWConstant.TE_Insid, TextUtil.noNull(reqData.getBodyField(GWConstant.TE_Insid)));
		respData.addBodyField(GWConstant.TE_Transdate, TextUtil.noNull(reqData.getBodyField(GWConstant.TE_Transdate)));
		respData.addBodyField(GWConstant.TE_Transtime, TextUtil.noNull(reqData.getBodyField(GWConstant.TE_Transtime)));
		respData.addBodyField(GWConstant.TE_Workkey, TextUtil.noNull(recvMsgBody.getWk()));
		respData.addBodyField(GWConstant.TE_WorkkeyCV, TextUtil.noNull(recvMsgBody.getWkcv()));

		byte[] respByte = tparser.packMessage(respData, false);

		// The hex dump is built only when debug logging is on, avoiding the string concatenation
		// otherwise.
		if(logger.isDebugEnabled()) {
			String ds = "";
			for(int i = 0; i < respByte.length; i++) {
				ds += Charset.toHex(respByte[i]);
			}
			logger.debug("debug[" + ds + "]");
		}
		logger.info("回应给终端的报文是[" + respByte.length + "],[" + new String(respByte) + "]");
		// The response is flushed before the streams close; if the write throws, the exception
		// propagates and the close below is skipped.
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
	
	/**
	 * Sample header and body fields are packed with true as the second argument, unlike the false
	 * used for terminal responses above.
	 */
	public static void main(String[] args) {
		MessageData respData = new MessageData();
		respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, "061");
		respData.addHeaderField(GWConstant.C_MSG_CFG_DELIM, "~");
		respData.addBodyField("Txfnco", "0101");
		respData.addBodyField("Intype", "11");
		respData.addBodyField("Cardno", "4444444444444444");
		respData.addBodyField("Mccode", "000617");
		respData.addBodyField("Termid", "12345678|90");
		respData.addBodyField("Password", "123456");
		respData.addBodyField("Transamt", "100.00");
		respData.addBodyField("Selfarea", "ABCD");
		respData.addBodyField("Teacct", "5555555555555555");

		String xmlPath = PropertiesUtil.getString("xmlPath");
		XmlConfigLoader.loadConfig(xmlPath);
		TermMsgParser tparser = (TermMsgParser)MsgParserFactory.getTermMsgParser();
		byte[] respByte;
		try {
			respByte = tparser.packMessage(respData, true);
			String resp = new String(respByte);
			System.out.println("[" + resp.length() + "]:[" + resp + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
