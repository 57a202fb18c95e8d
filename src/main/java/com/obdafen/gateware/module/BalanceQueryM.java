/*
 * Handles a synchronous balance query. Before the exchange it either has the security subsystem
 * translate the PIN, or, when the ESI and EPOS header are both present, has EposPay decode them.
 * In the second case the password, track 2, track 3 and private data are added to the request
 * body.
 */
package com.obdafen.gateware.module;

import com.obdafen.epos.gw.client.data.PayData;
import com.obdafen.epos.gw.client.trans.EposPay;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.util.UT;

/**
 * 余额查询（同步）
 */
public class BalanceQueryM extends AbstractSyncProcessor {
	@Override
	protected MessageData initialRequestMessage(TaskMessage reqTaskMsg
			, RequestData requestData, TaskMessage respTaskMsg
			, ResponseData responseData) {
		// 创建发送到主控的电文数据
		MessageData reqMsg = new MessageData();
		
		//初始化报文类型
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE,
			GWConstant.C_TX_BALQUERY);
		
		return reqMsg;
	}

	@Override
	protected void processResponseMessage(TaskMessage reqTaskMsg
			, RequestData requestData, TaskMessage respTaskMsg
			, ResponseData responseData) {
	}
	
	@Override
	protected void processBeforeDataExchg(TaskMessage reqTaskMsg
			, MessageData reqMsg) throws GWException {
		// These three fields are read up front but used only in the EposPay branch.
		String esi = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_ESI);
		String eposheader = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_EPOSHEADER);
		String termid = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_TERMID);
			
        // When the task message asks for PIN translation, that path wins and the ESI and header
        // are not checked.
        if (reqTaskMsg.need2TranslatePIN()){
        	//如果需要转换pin,则直接返回pin进行交易
        	feedInPayData(reqMsg);
        }else{
            // Both values must be non-null and non-blank after trimming; otherwise the request
            // goes to the host without card data.
            if ((esi != null && !"".equals(esi.trim()))
            		&& (eposheader != null && !"".equals(eposheader.trim()))){
	        	// Any other exception in this block reaches the caller as E049.
	        	try{
		        	//1. 调Service处理PIN和磁道信息
		            PayData payData = new PayData();
		            // The current timestamp serves as the sequence number for the EposPay call.
		            payData.setMcSequenceNo(UT.getNowTimestamp());
		            payData.setTransType(GWConstant.TASKMSG_FIELD_TRANSTYPE);
		            payData.setMerchantId(GWConstant.TASKMSG_FIELD_MERCHANTID);
		            payData.setInMerchantId(GWConstant.TASKMSG_FIELD_INMERCHANTID);
		            payData.setTermId(GWConstant.TASKMSG_FIELD_VTERMID);
		            // The request's terminal id goes along as the extra item "OrgTermId".
		            payData.addItem("OrgTermId", termid);
		            payData.setEposHeader(eposheader);
		            payData.setESI(esi);
		
		            // A null result raises E049, and any response code other than EPOSRESULT_SUCC
		            // raises E050.
		            PayData retPayData = EposPay.DoTrans(payData);
		
		            if (retPayData == null){
		                logger.error("EposPay.DoTrans error.");
		                throw new GWException("E049");
		            }else if (!GWConstant.EPOSRESULT_SUCC.equals(retPayData.getRespCode())){
		                throw new GWException("E050");
		            }
		
		            //把卡信息组包
		            reqMsg.addBodyField(GWConstant.EPOSACTION_PWD
		            		, retPayData.getItem(GWConstant.TASKMSG_FIELD_PWD));//密码
		            reqMsg.addBodyField(GWConstant.EPOSACTION_TK2
		            		, retPayData.getItem(GWConstant.TASKMSG_FIELD_TRK2));//TRACK2
		            reqMsg.addBodyField(GWConstant.EPOSACTION_TK3
		            		, retPayData.getItem(GWConstant.TASKMSG_FIELD_TRK3));//TRACK3
                    reqMsg.addBodyField(GWConstant.TASKMSG_FIELD_PRIVDATA
                            , retPayData.getItem(GWConstant.TASKMSG_FIELD_PRIVDATA));
	        	}catch(Exception ex){
	        		ex.printStackTrace();
	        		// E049 and E050 are passed on as thrown; any other exception is reported as
	        		// E049.
	        		if(ex instanceof GWException) throw (GWException)ex;
	        		throw new GWException("E049");
	        	}
            }
        }
	}
}
