/*
 * Runs a synchronous exchange with the main control host: dataExchange calls
 * processBeforeDataExchg, sends the request through MCSocketClient.DataExchange, then calls
 * processAfterDataExchg and insertJournal in that order and returns the host reply. The
 * before-exchange step here stops an arrears query for merchant "020067" when a payment journal
 * with response code "0000" for the same business code is dated today. feedInPayData lets
 * subclasses have the security subsystem translate the PIN and store the result in the request
 * body before it is sent.
 */
package com.obdafen.gateware.module;

import com.obdafen.channel.security.FSCTranslatePINMsgBody;
import com.obdafen.channel.security.SCTranslatePINChannel;
import com.obdafen.channel.security.TSCTranslatePINMsg;
import com.obdafen.channel.security.TSCTranslatePINMsgBody;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;
import com.obdafen.gateware.service.socket.MCSocketClient;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;
import com.obdafen.util.TextUtil;
import com.obdafen.util.UT;
import com.obdafen.util.channel.Channel;
import com.obdafen.util.jdbc.VoHelper;
import com.obdafen.util.msg.Msg;

import org.apache.log4j.Logger;

/**
 * 抽象同步类
 */
public abstract class AbstractSyncProcessor extends AbstractProcessor {
	/**
	 * Named after the runtime class, so each subclass logs under its own name.
	 */
	protected Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * A GWException from any step propagates at once, so a failure in processBeforeDataExchg means
	 * the socket exchange and the later steps never run.
	 */
	@Override
	protected MessageData dataExchange(TaskMessage reqTaskMsg, MessageData reqMsg) throws GWException{
		//数据交换前的处理
		this.processBeforeDataExchg(reqTaskMsg, reqMsg);
		
		//数据交换
		MessageData respMsg = MCSocketClient.DataExchange(reqMsg);
		
		//数据交换后的处理
		this.processAfterDataExchg(reqTaskMsg, reqMsg, respMsg);
		
		//写联机交易日志
		this.insertJournal(reqTaskMsg, reqMsg, respMsg);
		return respMsg;
	}
	
	/**
	 * 数据交换前的处理
	 */
	protected void processBeforeDataExchg(TaskMessage reqTaskMsg, MessageData reqMsg) throws GWException{
		// Both conditions must hold: the header transaction code must be the arrears query and the
		// merchant id "020067"; any other request passes through unchanged.
		if (GWConstant.C_TX_ARRQUERY.equals(reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE))
		&& "020067".equals(reqTaskMsg.getMerchantId())){//该商户的欠费查询需要
			// The lookup probe holds only the payment transaction type and the business code taken
			// from the request body field "Teacct"; a null result means no such journal exists.
			T_JournalInfo journal = new T_JournalInfo();
			journal.setTransType(GWConstant.C_TX_PAYMENT);
			journal.setBusinessCode(reqMsg.getBodyField("Teacct"));
			journal = (T_JournalInfo)VoHelper.isObjectExist(journal);
			
			if (journal != null && "0000".equals(journal.getRespCode())){
				String transdatetime = journal.getTransDateTime();
				// A null date-time becomes "" so the prefix test below is false instead of
				// failing.
				transdatetime = (transdatetime == null?"":transdatetime.trim());
				// A prefix match against the current system date means the payment was made today,
				// which raises E053; payments from earlier days let the query go on.
				if (transdatetime.startsWith(UT.getSysDate())){
					throw new GWException("E053");
				}
			}
		}
	}
	
	/**
	 * 数据交换后的处理
	 */
	protected void processAfterDataExchg(TaskMessage reqTaskMsg
			, MessageData reqMsg, MessageData respMsg) throws GWException{
	}
	
	/**
	 * 写联机交易日志
	 */
	protected void insertJournal(TaskMessage reqTaskMsg
			, MessageData reqMsg, MessageData respMsg) throws GWException{
		//TODO subClass implementation
	}

	@Override
	protected void sendRequest(HttpTaskImpl httpTask, SessionData sessionData, GWAction action,
			TaskMessage reqTaskMsg, MessageData reqMsg) {
		//TODO subClass implementation
	}

	@Override
	protected void recvResponse(HttpTaskImpl httpTask, GWAction action,
			TaskMessage reqTaskMsg, TaskMessage respTaskMsg,
			ResponseData responseData) {
		//TODO subClass implementation
	}
	
    /**
     * 发送转换PIN的请求到安全子系统
     * @param reqMsg 请求报文
     * @exception throws GWException
     */
	protected void feedInPayData(MessageData reqMsg) throws GWException{
		// Any exception here other than the E052 thrown below reaches the caller as E051.
		try {
			logger.info("向安全子系统发送转换PIN的请求...");

			// The security request carries the transaction name, the terminal id and the PIN from
			// the ESI field; pan1 is filled only when the flow folds the PAN into the PIN block.
			Msg sendMsg = new TSCTranslatePINMsg();
			TSCTranslatePINMsgBody sendMsgBody =
				(TSCTranslatePINMsgBody)sendMsg.getMsgBody();
			sendMsgBody.setTranname(GWConstant.TranName_TranslatePIN_SC);
			sendMsgBody.setWk1_termid(TextUtil.noNull(reqMsg.getBodyField(
					GWConstant.TASKMSG_FIELD_TERMID)));

			if (reqMsg.isPinIncludePan_Flow()){
				sendMsgBody.setPan1(TextUtil.pan2PinBlock(reqMsg.getBodyField(
					GWConstant.TASKMSG_FIELD_EPOSHEADER)));
			}

			sendMsgBody.setPin(TextUtil.noNull(reqMsg.getBodyField(
					GWConstant.TASKMSG_FIELD_ESI)));
			sendMsg.setMsgBody(sendMsgBody);

			// The packed bytes serve only to log the outgoing length.
			byte[] sendByte = sendMsg.pack();
			logger.info("发送给安全子系统的报文是["+sendByte.length+"]");

			//发送并返回转换之后的返回报文
			Channel channel = new SCTranslatePINChannel();
			// The channel call blocks until the security subsystem replies.
			Msg recvMsg = channel.send(sendMsg);
			FSCTranslatePINMsgBody recvMsgBody =
				(FSCTranslatePINMsgBody)recvMsg.getMsgBody();
			byte[] recvByte = recvMsg.pack();
			logger.info("接收到安全子系统的报文是["+recvByte.length+"]");

			// The return code must equal ReturnCode_Succ_SC; otherwise E052 is thrown and no
			// password is added to the request.
			if (!GWConstant.ReturnCode_Succ_SC.equals(TextUtil.noNull(recvMsgBody.getReturncode()))){
				throw new GWException("E052");
			}

			logger.info("转换PIN成功,继续往主控进行交易");
			// The translated PIN is stored under TE_Password in the same request object that is
			// later sent to the host.
			reqMsg.addBodyField(GWConstant.TE_Password,
					TextUtil.noNull(recvMsgBody.getPin()));
		}catch (Exception ex){
			ex.printStackTrace();
			if (ex instanceof GWException) throw (GWException)ex;
			throw new GWException("E051");
		}
    }
}
