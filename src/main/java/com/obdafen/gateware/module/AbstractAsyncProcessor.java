/*
 * Implements the asynchronous leg of AbstractProcessor for payment orders. The forward leg takes a
 * new sequence number, turns the request's configured input fields into a PayData and the message
 * that EbsPay.PayTrans returns, and records a GwPendingOrder in GwWaitingOrderQueue before passing
 * the message on. Socket callers get the sequence number, the message and the gateway URL back in
 * respTaskMsg, while HTTP callers have the message posted to the gateway URL. The return leg
 * copies the original request data into the response, and subclasses plug in through
 * beforeSendRequest and afterRecvResponse.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.config.flow.GWActionData;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwWaitingOrderQueue;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;
import com.obdafen.gateware.service.task.socket.SocketTaskImpl;
import com.obdafen.util.Charset;
import com.obdafen.util.UT;
import com.epay.client.data.PayData;
import com.epay.client.exception.PayException;
import com.epay.client.trans.EbsPay;

/**
 * EBS网关异步业务逻辑基础类
 */
public abstract class AbstractAsyncProcessor extends AbstractProcessor {
	/**
	 * 发送请求报文
	 */
	protected void sendRequestEx(SocketTaskImpl socketTask, SessionData sessionData, GWAction action,
			TaskMessage reqTaskMsg, MessageData reqMsg, TaskMessage respTaskMsg) throws GWException {
		// Runs the base implementation first, which does nothing in AbstractProcessor.
		super.sendRequestEx(socketTask, sessionData, action, reqTaskMsg, reqMsg, respTaskMsg);
		logger.debug("## 处理web中转的交易请求");
		try {
			String seqNo = GWCommon.getPaySeqNo(reqTaskMsg.getMerchantId());
			// The message is built before the order is queued, so a failure while building it
			// leaves nothing in the waiting queue; the socket path queues the order with no HTTP
			// task.
			String payMsg = buildPayMsg(action, sessionData, reqMsg, seqNo);
			processRequestOrder(null, action, sessionData, seqNo, reqMsg, reqTaskMsg, respTaskMsg);
			logger.info("###加密后的网关报文是[" + payMsg + "]");
			respTaskMsg.addData(GWConstant.C_PGDATA_SEQNO, seqNo);
			respTaskMsg.addData(GWConstant.C_PGPAYMSG_FIELD, payMsg);
			// The gateway URL goes through Charset.StrToHex before it is returned to the socket
			// caller.
			respTaskMsg.addData(GWConstant.C_PGPAYURL_FIELD, Charset.StrToHex(GWConstant.C_PGPAY_REQ_URL));
		} catch (PayException ex) {
			ex.printStackTrace();
			logger.error("sendRequest error:" + ex.getMessage());
			throw new GWException("E029");
		} catch (GWException ex) {
			// A GWException keeps its own code: the response is switched to the error view and
			// given that code and message, and any failure while doing so is ignored before the
			// exception is rethrown.
			try {
				respTaskMsg.setViewName(GWConstant.C_ERRORVIEW);
				GWCommon.updateRespInfoEx(respTaskMsg, ex.getErrCode(), ex.getErrMsg());
			} catch (Exception subex) {
			}
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("sendRequest error:" + ex.getMessage());
			throw new GWException("E030");
		}
	}

	protected void sendRequest(HttpTaskImpl httpTask, SessionData sessionData, GWAction action, TaskMessage reqTaskMsg,
			MessageData reqMsg) throws GWException {
		logger.debug("## Post到网关");
		// The HTTP path builds its own response message with the request's header, and both the
		// queued order and any error reply use it.
		TaskMessage respTaskMsg = new TaskMessage();
		respTaskMsg.AssignHeader(reqTaskMsg);
		try {
			String seqNo = GWCommon.getPaySeqNo(reqTaskMsg.getMerchantId());
			String payMsg = buildPayMsg(action, sessionData, reqMsg, seqNo);
			processRequestOrder(httpTask, action, sessionData, seqNo, reqMsg, reqTaskMsg, respTaskMsg);
			logger.debug("post to ...");
			String postURL = GWConstant.C_PGPAY_REQ_URL;
			logger.debug("postURL=" + postURL);
			GWCommon.asynPostTrans(httpTask.getResponse(), GWConstant.C_PGPAYMSG_FIELD, payMsg, postURL);
		} catch (PayException ex) {
			ex.printStackTrace();
			logger.error("sendRequest error:" + ex.getMessage());
			throw new GWException("E029");
		} catch (GWException ex) {
			try {
				// On a GWException the error response is posted to the return URL taken from the
				// request data; any failure there is swallowed so that the original exception
				// still propagates.
				String returl = reqTaskMsg.getData(GWConstant.C_MCDATA_RETURL);
				logger.error("sendRequest error:[" + ex.getErrCode() + "]" + "[" + ex.getErrMsg() + "][" + returl + "]");
				respTaskMsg.setViewName(GWConstant.C_ERRORVIEW);
				GWCommon.updateRespInfoEx(respTaskMsg, ex.getErrCode(), ex.getErrMsg());
				GWCommon.asynPostTrans(httpTask.getResponse(), httpTask.getResponseString(respTaskMsg), returl);
			} catch (Exception subex) {
			}
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("sendRequest error:" + ex.getMessage());
			throw new GWException("E030");
		}
	}

	private String buildPayMsg(GWAction action, SessionData sessionData, MessageData reqMsg, String seqNo)
			throws PayException, Exception {
		String payMsg = null;
		PayData payData = new PayData();
		payData.setSequenceNo(seqNo);
		logger.info("订单[" + seqNo + "]生成，准备向网关提交.");
		String[] ipNames = action.getInputItemNames();
		for (int i = 0; i < ipNames.length; i++) {
			GWActionData data = action.getInputItem(ipNames[i]);
			// Each configured input item contributes the request body field named by its data
			// field, under the same name; fillRequestMessageByData filled that body earlier.
			String value = reqMsg.getBodyField(data.getDataField());
			payData.addItem(data.getDataField(), value);
			logger.debug("字段[" + data.getDataField() + "]=[" + value + "]");
		}
		// The route id and remark are set only when the session's user channel equals
		// GWConstant.USERCHANNEL_TENPAY.
		if (GWConstant.USERCHANNEL_TENPAY.equals(sessionData.getString(GWConstant.C_MSG_USERCHANNEL))) {
			logger.info("订单[" + seqNo + "]指定支付路由为财付通,设定routeid");
			payData.setRouteId(GWConstant.GW_ROUTEID_TENPAY);
			payData.setRemark(sessionData.getString(GWConstant.C_MSG_SPONSORREMARK));
		}
		try {
			payMsg = EbsPay.PayTrans(payData);
		} catch (Exception ex) {
			// Any PayTrans failure is rewrapped as PayException, so callers report it as E029
			// rather than E030.
			throw new PayException(ex.getMessage());
		}
		return payMsg;
	}

	private void processRequestOrder(HttpTaskImpl httpTask, GWAction action, SessionData sessionData, String seqNo,
			MessageData reqMsg, TaskMessage reqTaskMsg, TaskMessage respTaskMsg) throws GWException {
		logger.info("订单[" + seqNo + "]提交并记录到等待回应队列.");
		GwPendingOrder order = new GwPendingOrder();
		order.setSeqNo(seqNo);
		order.setTimestamp(UT.getTimeStampEx());
		order.setHttpTask(httpTask);
		order.setRequestTaskMsg(reqTaskMsg);
		order.setResponseTaskMsg(respTaskMsg);
		// beforeSendRequest runs before the order is added, so a subclass can complete the order
		// first, and a GWException from it keeps the order out of the queue.
		beforeSendRequest(action, sessionData, reqMsg, reqTaskMsg, order);
		GwWaitingOrderQueue.add(order);
	}

	protected void recvResponse(HttpTaskImpl httpTask, GWAction action, TaskMessage reqTaskMsg, TaskMessage respTaskMsg,
			ResponseData responseData) throws GWException {
		doRecvResponse(action, reqTaskMsg, respTaskMsg, responseData);
	}

	protected void recvResponseEx(SocketTaskImpl socketTask, GWAction action, TaskMessage reqTaskMsg,
			TaskMessage respTaskMsg, ResponseData responseData) throws GWException {
		doRecvResponse(action, reqTaskMsg, respTaskMsg, responseData);
	}

	private void doRecvResponse(GWAction action, TaskMessage reqTaskMsg, TaskMessage respTaskMsg,
			ResponseData responseData) throws GWException {
		try {
			logger.debug("## 接收网关回应");
			// Every data id of the request message is copied into both the response data and the
			// response message before the hook runs, so the hook sees those values and may
			// overwrite them.
			String[] ids = reqTaskMsg.getDataIds();
			for (int i = 0; i < ids.length; i++) {
				responseData.addString(ids[i], reqTaskMsg.getData(ids[i]));
				respTaskMsg.addData(ids[i], reqTaskMsg.getData(ids[i]));
			}
			afterRecvResponse(action, reqTaskMsg, respTaskMsg, responseData);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("recvResponse error:" + ex.getMessage());
			// A GWException passes through unchanged; any other failure becomes E031.
			if (ex instanceof GWException) {
				throw (GWException) ex;
			}
			throw new GWException("E031");
		}
	}

	protected void beforeSendRequest(GWAction action, SessionData sessionData, MessageData reqMsg,
			TaskMessage reqTaskMsg, GwPendingOrder order) throws GWException {
	}

	protected void afterRecvResponse(GWAction action, TaskMessage reqTaskMsg, TaskMessage respTaskMsg,
			ResponseData responseData) throws GWException {
	}

	protected MessageData dataExchange(MessageData reqMsg) throws GWException {
		return null;
	}
}
