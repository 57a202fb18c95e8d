/*
 * Reads one framed terminal request from each accepted MINA stream session and routes it on its
 * own daemon thread. processStreamIo hands the session's input and output streams to a
 * ServiceWorker. The worker reads a fixed-length header, takes the body length from a header
 * field, reads exactly that many body bytes, and validates the request when a listener port is
 * set. It then sends the request down one path: LiteCore, a security-subsystem handler for MAC or
 * work-key requests, or an optional PIN translation followed by a host round trip. Every path
 * after parsing shares the worker's two streams.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.channel.security.FSCTranslatePINMsgBody;
import com.obdafen.channel.security.SCTranslatePINChannel;
import com.obdafen.channel.security.TSCTranslatePINMsg;
import com.obdafen.channel.security.TSCTranslatePINMsgBody;
import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.common.GWStatistic;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.lite.LiteCore;
import com.obdafen.gateware.lite.config.GWLiteProcs;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.gateware.security.ClientRequestValidator;
import com.obdafen.gateware.service.msghandler.IMsgCommHandler;
import com.obdafen.gateware.service.msghandler.TermMsgHandlerFactory;
import com.obdafen.util.Charset;
import com.obdafen.util.TextUtil;
import com.obdafen.util.UT;
import com.obdafen.util.channel.Channel;
import com.obdafen.util.msg.Msg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.SimpleIoProcessorPool;
import org.apache.mina.handler.stream.StreamIoHandler;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/** Provides application-specific logic for MINA. */
public class TranServiceHandler extends StreamIoHandler {

	/**
	 * Null when the no-arg constructor is used, as TranServiceListener does; run then builds no
	 * ClientRequestValidator and skips validation.
	 */
	private String listenerPort=null;

	/** {@inheritDoc} */
	protected void processStreamIo(final IoSession session, final InputStream in, final OutputStream out) {

		// GWCommon.getIPString reduces the remote address text to an IP, which is used only in log
		// lines.
		new ServiceWorker(listenerPort, session.getRemoteAddress().toString(), in, out).start();

	}

	public TranServiceHandler(){
		
	}
	
	public TranServiceHandler(String port){
		this.listenerPort = port;
	}

	private static class ServiceWorker extends Thread {

		private Logger logger = Logger.getLogger("TranServiceHandler.ServiceWorker");

		private String port=null;
		private final InputStream in;
		private final OutputStream out;
		private String remoteIP="";

		public ServiceWorker(String listenerPort, String remoteaddr, final InputStream in, final OutputStream out) {
			// Daemon threads do not keep the JVM alive while requests are in flight.
			setDaemon(true);
			this.port = listenerPort;
			this.remoteIP = GWCommon.getIPString(remoteaddr);
			this.in = in;
			this.out = out;
		}

		public void run() {
			
			boolean islite = false;
			// Created before parsing so the validator can fill it with a reply, and the catch
			// block can send that reply after validation throws.
			MessageData errMsg = new MessageData();
			TermMsgParser tparser=null;
			try {

				logger.debug("接收终端[" + remoteIP + "]请求...");

				tparser = (TermMsgParser)MsgParserFactory.getTermMsgParser();
				ClientRequestValidator validator = null;
				if(port!=null && !"".equals(port)){
					validator=new ClientRequestValidator(port);
				}

				MessageData reqMsg = parseRequestMsg(tparser);
				if(validator!=null){
					validator.validateRequestMessage(reqMsg, errMsg);
				}

				// Counted only after parsing and validation succeed; earlier failures raise the
				// exception counter instead.
				GWStatistic.incTermConnectCount();

				//轻量级处理方式
				if(GWLiteProcs.isLiteProc(reqMsg)){
					LiteCore.service(tparser,reqMsg, in, out);
					// Set only after LiteCore.service returns normally. If it throws, islite stays
					// false and the catch block closes the streams.
					islite = true;
				}else{
					
					//MAC运算请求
					if (reqMsg.isOperateMACRequest()) {
						communicateWithSC2OperateMAC(reqMsg, tparser);
					//签取工作密钥请求
					}else if(reqMsg.isFetchWorkKeyRequest()){
						communicateWithSC2FetchWorkKey(reqMsg, tparser);
					}else{
						
						boolean GoOn2MC = true;
						//是否需要与安全子系统交互完成PIN的转换
						if(reqMsg.needTranslatePINRequest()){
							// A false result means the PIN step has already answered the terminal
							// and closed both streams, so the host call must be skipped.
							GoOn2MC = communicateWithSC2TranslatePIN(reqMsg, tparser);
						}
						//那么继续送主控...   --GoOn2MC为true代表安全交易交互正常,为false代表交易需要到此结束
						if(GoOn2MC)communicateWithMC(reqMsg, tparser);

					}

				}
			} catch(Exception e) {

				GWStatistic.incTermExceptionCount();

				e.printStackTrace();
				logger.error("run error:"+e.getMessage());

				//如果是验证异常，需要给终端回复响应报文
				if(e instanceof GWException){
					GWException ex=(GWException)e;
					// Only these two validation codes get a reply to the terminal. Parse errors
					// and other failures close the streams without one.
					if(GWErrorCode.E_CLIENTREQMSG_ILLEGAL_FIELD.equals(ex.getErrCode())||GWErrorCode.E_CLIENTREQMSG_ILLEGAL_MCCODE.equals(ex.getErrCode())){
						processValidatorErrResp(tparser, errMsg, out);
					}
				}

				//轻量级交易不在此关闭流.
				if(!islite){
					// This method closes the streams only on the failure path. On success they are
					// left to whichever handler served the request.
					try {
						if(in != null)
							in.close();
					} catch(Exception e2) {}
					try {
						if(out != null)
							out.close();
					} catch(Exception e2) {}

				}
			} 

		}
		
		private void processValidatorErrResp(TermMsgParser tparser, MessageData errMsg, OutputStream output){
			try{
				if (output != null) {
					output.write(tparser.packMessage(errMsg, false));
					output.flush();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		/**
		 * The header must arrive in full: readFully throws EOFException, an IOException, on a
		 * short stream, and that is reported as E_MSGPARSE_TERMREQ_ERROR. The body length must be
		 * present, pass UT.isInt and be above zero. For example, " 128" trims to 128.
		 */
		private MessageData parseRequestMsg(TermMsgParser tparser) throws GWException {

			try {

				int hlen = tparser.getReqMsgHeaderLength();

				byte[] header = new byte[hlen];
				new DataInputStream(in).readFully(header);
				MessageData msgData = tparser.unpackHeader(header, true);

				int blen = 0;

				//报文体长度
				String slen = msgData.getHeaderField(GWConstant.C_MSG_CFG_BODYLEN);
				if (slen != null && !"".equals(slen) && UT.isInt(slen)) {
					blen = Integer.parseInt(slen.trim());
				} else {
					throw new GWException(GWErrorCode.E_MSGPARSE_TERMREQ_ERROR);
				}

				if (blen <= 0)
					throw new GWException(GWErrorCode.E_MSGPARSE_TERMREQ_ERROR);

				byte[] body = readBody(blen);
				tparser.unpackBody(body, msgData, true);

				//报文体含密码字段,只记录报文头
				logger.debug("终端请求报文[" + new String(header) + "]");

				return msgData;

			} catch(IOException ex) {
				ex.printStackTrace();
				logger.error("parseRequestMsg error:"+ex.getMessage());
				throw new GWException(GWErrorCode.E_MSGPARSE_TERMREQ_ERROR);
			}

		}

		/**
		 * Loops until exactly blen bytes are read, since one read may return fewer. For blen
		 * 10000, the chunk is 4096 and reads repeat until remaining reaches 0. End of stream
		 * before that throws GWException. The chunk is sized min(blen, 4096), so a small body gets
		 * a small array.
		 */
		private byte[] readBody(int blen) throws IOException, GWException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[Math.min(blen, 4096)];
			int remaining = blen;
			while (remaining > 0) {
				int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
				if (n < 0)
					throw new GWException(GWErrorCode.E_MSGPARSE_TERMREQ_ERROR);
				buf.write(chunk, 0, n);
				remaining -= n;
			}
			return buf.toByteArray();
		}

		private void communicateWithSC2OperateMAC(final MessageData reqMsg, TermMsgParser parser) throws Exception {

			logger.info("此请求交易为MAC运算的请求交易.");

			String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
			// The MAC and work-key paths work the same way. The transaction code selects the
			// handler, which gets the streams and does the whole exchange in process().
			IMsgCommHandler msgHandler = TermMsgHandlerFactory.getMsgCommHandler(txcode);
			msgHandler.initial(in, out, parser, reqMsg);

			msgHandler.process();

			logger.info("安全子系统处理完成.");

		}

		private void communicateWithSC2FetchWorkKey(final MessageData reqMsg, TermMsgParser parser) throws Exception {

			logger.info("此请求交易为签取工作密钥的请求交易.");

			String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
			IMsgCommHandler msgHandler = TermMsgHandlerFactory.getMsgCommHandler(txcode);
			msgHandler.initial(in, out, parser, reqMsg);

			msgHandler.process();

			logger.info("安全子系统处理完成.");

		}

		private boolean communicateWithSC2TranslatePIN(final MessageData reqMsg, TermMsgParser parser) throws Exception {
			boolean translatePINSucc = true;
			
			logger.info("向安全子系统发送转换PIN的请求...");

			//组装送SC的报文
			Msg sendMsg = new TSCTranslatePINMsg();
			TSCTranslatePINMsgBody sendMsgBody = (TSCTranslatePINMsgBody)sendMsg.getMsgBody();
			sendMsgBody.setTranname(GWConstant.TranName_TranslatePIN_SC);

			//如果是虚拟终端
			if(reqMsg.isVirtualTermid()){
				// Virtual terminals send the Intype field plus a fixed suffix as the terminal id.
				// Others send Termid cut to 8 characters, e.g. "1234567890" becomes "12345678".
				sendMsgBody.setWk1_termid(TextUtil.noNull(reqMsg.getBodyField(GWConstant.TE_Intype)) + GWConstant.Termid_TranslatePIN_SUFFIX);
			}else{
				String tmpTermid = TextUtil.noNull(reqMsg.getBodyField(GWConstant.TE_Termid));
				tmpTermid = tmpTermid.length()>8 ? tmpTermid.substring(0, 8) : tmpTermid;
				sendMsgBody.setWk1_termid(tmpTermid);
			}
			
			//针对PIN是否包含账号，区别产生pinblock
			if(reqMsg.isPinIncludePan()){
				// The PAN-derived field is set only when the PIN block includes the card number.
				sendMsgBody.setPan1(TextUtil.pan2PinBlock(reqMsg.getBodyField(GWConstant.TE_Cardno)));
			}

			sendMsgBody.setPin(TextUtil.noNull(reqMsg.getBodyField(GWConstant.TE_Password)));
			sendMsg.setMsgBody(sendMsgBody);
			byte[] sendByte = sendMsg.pack();
			logger.info("发送给安全子系统的报文是[" + sendByte.length + "]");

			GWStatistic.incConnectScCount();
			Channel channel = new SCTranslatePINChannel();
			Msg recvMsg =channel.send(sendMsg); 

			FSCTranslatePINMsgBody recvMsgBody = (FSCTranslatePINMsgBody)recvMsg.getMsgBody();
			// The reply is packed again only so its length can be logged.
			byte[] recvByte = recvMsg.pack();
			logger.info("接收到安全子系统的报文是[" + recvByte.length + "]");
			GWStatistic.incResponseScCount();
			GWStatistic.incDisconnectScCount();
			if(GWConstant.ReturnCode_Succ_SC.equals(TextUtil.noNull(recvMsgBody.getReturncode()))){
				logger.info("转换PIN成功,继续往主控进行交易");
				// Overwrites the password field in reqMsg, so communicateWithMC forwards the
				// translated PIN.
				reqMsg.addBodyField(GWConstant.TE_Password, TextUtil.noNull(recvMsgBody.getPin()));															   
			}else{
				translatePINSucc = false;
				logger.warn("转换PIN失败,马上回应给终端");

				// The failure reply carries the request's txcode, delimiter and Intype with the
				// translation-failure return code. It is written straight to the terminal.
				MessageData respData = new MessageData();
				respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE));
				respData.addHeaderField(GWConstant.C_MSG_CFG_DELIM, reqMsg.getHeaderField(GWConstant.C_MSG_CFG_DELIM));
				respData.addBodyField(GWConstant.TE_Retcode, GWConstant.ReturnCode_Fail_TranslatePIN_TERM);
				respData.addBodyField(GWConstant.TE_Intype, reqMsg.getBodyField(GWConstant.TE_Intype));
				byte[] respByte = parser.packMessage(respData, false);
				if(logger.isDebugEnabled()){
					String ds="";
					for(int i =0;i<respByte.length;i++){
						ds+=Charset.toHex(respByte[i]);
					}	
					logger.debug("debug["+ds+"]");  
				}
				logger.info("回应给终端的报文是[" + respByte.length + "],[" + new String(respByte)+ "]");
				out.write(respByte);
				out.flush();

				GWStatistic.incTermResponseCount();

				try {
					out.close();
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 

			}
			
			return translatePINSucc;
		}

		/**
		 * Shared by all workers: each host call builds its own connector on these 30 NIO
		 * processors and disposes only the connector.
		 */
		private static SimpleIoProcessorPool processPool = new SimpleIoProcessorPool(
				NioProcessor.class, 30);
		
		private void communicateWithMC(final MessageData reqMsg, TermMsgParser parser) {

			String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
			IoConnector connector = new NioSocketConnector(processPool);
			// The timeout, address and port all come from parser settings keyed by the transaction
			// code.
			connector.setConnectTimeout(parser.getMsgHostTimeout(txcode));
			
			logger.debug("连接服务器[" + parser.getMsgHostAddr(txcode) + ":" + parser.getMsgHostPort(txcode) + "]," +
					"超时[" + parser.getMsgHostTimeout(txcode) + "]...");
			
			//动态绑定到主控处理线程
			IMsgCommHandler msgHandler = TermMsgHandlerFactory.getMsgCommHandler(txcode);
			msgHandler.initial(in, out, parser, reqMsg);
			// The handler chosen for the code must also be an IoHandlerAdapter, or this cast
			// throws ClassCastException.
			connector.setHandler((IoHandlerAdapter)msgHandler);
			
			ConnectFuture future = connector.connect(new InetSocketAddress(parser.getMsgHostAddr(txcode), parser.getMsgHostPort(txcode)));
			future.awaitUninterruptibly();
			
			//等待会话关闭后再释放连接器
			try {
				// Blocks the worker until the handler's session closes, so the connector is
				// disposed only after the exchange ends. The finally block still disposes it if
				// waiting throws.
				future.getSession().getCloseFuture().awaitUninterruptibly();
			} finally {
				connector.dispose();
			}
			
			logger.debug("主控处理完成.");

			
		}

	}

}
