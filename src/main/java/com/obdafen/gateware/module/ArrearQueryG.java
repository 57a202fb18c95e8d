/*
 * Handles an arrears query by building a host request that carries only the arrears-query
 * transaction code. After the reply, it copies the host response code and message into the gateway
 * response fields unchanged.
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
public class ArrearQueryG extends AbstractSyncProcessor {
	/**
	 * Only the header transaction code is set here, and that code is what makes the inherited
	 * arrears check in processBeforeDataExchg apply.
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

	@Override
	protected void processResponseMessage(TaskMessage reqTaskMsg
			, RequestData requestData, TaskMessage respTaskMsg
			, ResponseData responseData) {
		//赋值返回码和返回信息
        String code = respTaskMsg.getData(GWConstant.C_MSG_CFG_MCRESPCODE);
        String info = respTaskMsg.getData(GWConstant.C_MSG_CFG_MCRESPMSG);
        // The gateway result is the host result as it stands, with no mapping of codes.
        respTaskMsg.addData(GWConstant.C_MSG_CFG_GWRESPCODE, code);
        respTaskMsg.addData(GWConstant.C_MSG_CFG_GWRESPMSG, info);
	}
}
