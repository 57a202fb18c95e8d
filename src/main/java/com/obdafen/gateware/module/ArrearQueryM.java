/*
 * Builds the same arrears-query request as ArrearQueryG but leaves the response exactly as
 * received.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.task.TaskMessage;

/**
 * 欠费查询
 */
public class ArrearQueryM extends AbstractSyncProcessor {
	/**
	 * Because the transaction code is the arrears query, the inherited same-day payment check for
	 * merchant "020067" applies.
	 */
	@Override
	protected MessageData initialRequestMessage(TaskMessage reqTaskMsg
			, RequestData requestData, TaskMessage respTaskMsg
			, ResponseData responseData) {
		// 创建发送到主控的电文数据
		MessageData reqMsg = new MessageData();
		
		//初始化报文类型
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE,
			GWConstant.C_TX_ARRQUERY);
		
		return reqMsg;
	}

	/**
	 * Nothing is done here, so the response task message keeps only what the host reply put in it.
	 */
	@Override
	protected void processResponseMessage(TaskMessage reqTaskMsg
			, RequestData requestData, TaskMessage respTaskMsg
			, ResponseData responseData) {
	}
}
