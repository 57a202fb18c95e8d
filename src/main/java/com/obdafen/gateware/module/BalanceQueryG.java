/*
 * Handles an asynchronous balance query. It flags the response as asynchronous and builds a
 * request with the balance-query transaction code. It then copies the gateway response code and
 * message into the return fields.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.task.TaskMessage;

/**
 * 余额查询（异步）
 */
public class BalanceQueryG extends AbstractAsyncProcessor {
	@Override
	protected MessageData dataExchange(TaskMessage reqTaskMsg, MessageData reqMsg)
			throws GWException {
		return null;
	}

	@Override
	protected MessageData initialRequestMessage(TaskMessage reqTaskMsg,
			RequestData requestData, TaskMessage respTaskMsg,
			ResponseData responseData) {
		// The flag is set on the response task message before the request message is created.
		respTaskMsg.setAsync(true);				//异步交易
		// 创建发送到主控的电文数据
		MessageData reqMsg = new MessageData();
		
		//初始化报文类型
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE,
										GWConstant.C_TX_BALQUERY);
		
		return reqMsg;
	}

	@Override
	protected void processResponseMessage(TaskMessage reqTaskMsg,
			RequestData requestData, TaskMessage respTaskMsg,
			ResponseData responseData) {
		String retCode = respTaskMsg.getData(GWConstant.C_MSG_CFG_GWRESPCODE);
		String retMsg = respTaskMsg.getData(GWConstant.C_MSG_CFG_GWRESPMSG);
		
		//赋值返回码和返回信息
		respTaskMsg.addData(GWConstant.C_GATEWARE_RETCODE, retCode);
		respTaskMsg.addData(GWConstant.C_GATEWARE_RETMSG, retMsg);
	}
}
