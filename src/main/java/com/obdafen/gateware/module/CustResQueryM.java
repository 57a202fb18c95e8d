/*
 * Synchronous processor for the C_TX_CUSTRESQRY transaction that builds a request holding only the
 * transaction code header. The response task message is left unchanged, so unlike CustResQueryG no
 * MC response code or message is copied into the GW fields.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.task.TaskMessage;

/**
 * 快速缴费客户查询报文处理模块
 */
public class CustResQueryM  extends AbstractSyncProcessor {
	@Override
	protected MessageData initialRequestMessage(
			TaskMessage reqTaskMsg, RequestData requestData,
			TaskMessage respTaskMsg, ResponseData responseData) {
		
		MessageData reqMsg = new MessageData();
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, GWConstant.C_TX_CUSTRESQRY);
		
		return reqMsg;
	}

	@Override
	protected void processResponseMessage(
			TaskMessage reqTaskMsg, RequestData requestData,
			TaskMessage respTaskMsg, ResponseData responseData) {
		// 应答报文无需额外处理
	}
	
}
