/*
 * Manual driver for the security-subsystem messages. Each method builds a request and fills its
 * body through setters. It then either packs the request and logs the bytes as text, or sends it
 * over a channel and logs the reply fields. main runs only the MAC packing test; the
 * fetch-work-key, PIN packing and PIN channel tests are private and are not called from main.
 * Every test catches any exception, prints its stack trace and logs its message as a warning.
 */
package com.obdafen.channel.security;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.util.channel.Channel;
import com.obdafen.util.msg.Msg;

import org.apache.log4j.Logger;

public class TestCase {
	private static Logger logger = Logger.getLogger(TestCase.class);
	
	public static void main(String[] args) {
		testTSCOperateMACMsg();
	}
	
	private static void testTSCOperateMACMsg() {
		try {
			Msg sendMsg = new TSCOperateMACMsg();
			
			TSCOperateMACMsgBody sendMsgBody = (TSCOperateMACMsgBody) sendMsg.getMsgBody();
			// These first four values are replaced by the next block, because each setter
			// overwrites the same ISOMsg field; only the later values reach the packed body.
			sendMsgBody.setSelfarea("");
			sendMsgBody.setTranname("20");
			sendMsgBody.setKeytype("P");
			sendMsgBody.setTermid("11682013");
			
			sendMsgBody.setSelfarea("");
			sendMsgBody.setTranname(GWConstant.TranName_OperateMAC_SC);
			sendMsgBody.setTermid("93883100");
			sendMsgBody.setKeytype("A");
			sendMsgBody.setMacplaintext("4639363732313234");
			
			sendMsg.setMsgBody(sendMsgBody);
			
			// new String over the packed bytes decodes them with the platform default charset.
			logger.info(new StringBuilder("整个报文的字符串是[").append(new String(sendMsg.pack())).append("]").toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(new StringBuilder("exception: [").append(e.getMessage()).append("]").toString());
		}
	}
	
	private static void testSCFetchWorkKeyChannel() {
		try {
			Channel channel = new SCFetchWorkKeyChannel();
			Msg sendMsg = new TSCFetchWorkKeyMsg();
			
			TSCFetchWorkKeyMsgBody sendMsgBody = (TSCFetchWorkKeyMsgBody) sendMsg.getMsgBody();
			sendMsgBody.setSelfarea("");
			sendMsgBody.setTranname("20");
			sendMsgBody.setKeytype("P");
			sendMsgBody.setTermid("11682013");
			
			sendMsg.setMsgBody(sendMsgBody);
			
			// The reply is cast to the fetch-work-key response body; any other body type raises
			// ClassCastException, which the catch block prints and logs.
			Msg recvMsg = channel.send(sendMsg);
			logger.info("接收成功");
			FSCFetchWorkKeyMsgBody recvMsgBody = (FSCFetchWorkKeyMsgBody) recvMsg.getMsgBody();
			
			logger.info(new StringBuilder("私有域[").append(recvMsgBody.getSelfarea()).append("]").toString());
			logger.info(new StringBuilder("交易名称[").append(recvMsgBody.getTranname()).append("]").toString());
			logger.info(new StringBuilder("返回码[").append(recvMsgBody.getReturncode()).append("]").toString());
			logger.info(new StringBuilder("密钥类型[").append(recvMsgBody.getKeytype()).append("]").toString());
			logger.info(new StringBuilder("WK[").append(recvMsgBody.getWk()).append("]").toString());
			logger.info(new StringBuilder("WK校验值[").append(recvMsgBody.getWkcv()).append("]").toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(new StringBuilder("exception: [").append(e.getMessage()).append("]").toString());
		}
	}
	
	private static void testTSCTranslatePINMsg() {
		try {
			Msg sendMsg = new TSCTranslatePINMsg();
			TSCTranslatePINMsgBody sendMsgBody = (TSCTranslatePINMsgBody) sendMsg.getMsgBody();
			sendMsgBody.setSelfarea("");
			sendMsgBody.setTranname("30");
			// PAN1 and PAN2 are not set here and stay at the empty values the body constructor
			// assigns.
			sendMsgBody.setWk1_termid("11682013");
			sendMsgBody.setWk2_termid("00000000");
			sendMsgBody.setPin("123456");
			sendMsg.setMsgBody(sendMsgBody);
			
			logger.info(new StringBuilder("整个报文的字符串是[").append(new String(sendMsg.pack())).append("]").toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(new StringBuilder("exception: [").append(e.getMessage()).append("]").toString());
		}
	}
	
	private static void testSCTranslatePINChannel() {
		try {
			Channel channel = new SCTranslatePINChannel();
			Msg sendMsg = new TSCTranslatePINMsg();
			
			TSCTranslatePINMsgBody sendMsgBody = (TSCTranslatePINMsgBody) sendMsg.getMsgBody();
			sendMsgBody.setSelfarea("");
			sendMsgBody.setTranname("30");
			sendMsgBody.setWk1_termid("11682013");
			sendMsgBody.setWk2_termid("00000000");
			sendMsgBody.setPin("123456");
			
			sendMsg.setMsgBody(sendMsgBody);
			
			// Unlike the packing test, this one needs the channel to reach the security subsystem;
			// any send failure ends in the catch block.
			Msg recvMsg = channel.send(sendMsg);
			logger.info("接收成功");
			// The cast assumes the channel builds a PIN-translation response body; any other type
			// raises ClassCastException.
			FSCTranslatePINMsgBody recvMsgBody = (FSCTranslatePINMsgBody) recvMsg.getMsgBody();
			
			logger.info(new StringBuilder("私有域[").append(recvMsgBody.getSelfarea()).append("]").toString());
			logger.info(new StringBuilder("交易名称[").append(recvMsgBody.getTranname()).append("]").toString());
			logger.info(new StringBuilder("返回码[").append(recvMsgBody.getReturncode()).append("]").toString());
			logger.info(new StringBuilder("PIN[").append(recvMsgBody.getPin()).append("]").toString());
		} catch (Exception e) {
			e.printStackTrace();
			logger.warn(new StringBuilder("exception: [").append(e.getMessage()).append("]").toString());
		}
	}
}
