/*
 * Builds and enriches the customer-service request before a synchronous exchange.
 * initialRequestMessage creates a message that holds only the customer-service transaction code.
 * processBeforeDataExchg then adds card or PIN data to it. Voice terminals get their card number
 * and password from a voice host over a socket. Other terminals use the inherited PIN path or,
 * when both an ESI and an EPOS header are present, EposPay. Failures surface as GWException codes,
 * and the holdonObj field is instance state rewritten by every voice request.
 */
package com.obdafen.gateware.module;

import com.obdafen.epos.gw.client.data.PayData;
import com.obdafen.epos.gw.client.trans.EposPay;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.socket.MCSocketClient;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.voice.HoldonObject;
import com.obdafen.util.UT;

public class CustServiceM extends AbstractSyncProcessor {

	/**
	 * The body is left empty here; processBeforeDataExchg later reads fields such as ESI,
	 * EPOSHEADER and TERMID from it.
	 */
	protected MessageData initialRequestMessage(TaskMessage reqTaskMsg,
			RequestData requestData, TaskMessage respTaskMsg,
			ResponseData responseData) {
		MessageData reqMsg = new MessageData();
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, GWConstant.C_TX_CUSTSERVICE);
		return reqMsg;
	}
	
	/**
	 * Left empty: no response fields are post-processed for this transaction.
	 */
	protected void processResponseMessage(TaskMessage reqTaskMsg,
			RequestData requestData, TaskMessage respTaskMsg,
			ResponseData responseData) {
	}
	
	/**
	 * At most one enrichment path runs, checked in this order: voice terminal type, then
	 * need2TranslatePIN, then the EPOS fields; if none applies, the message goes out unchanged.
	 */
	protected void processBeforeDataExchg(TaskMessage reqTaskMsg, MessageData reqMsg)
	throws GWException {
		
		if(GWConstant.C_TERMTYPE_VOICE.equals(reqTaskMsg.getTermtype())){
			feedInVoicePayData(reqMsg);
			
		}else{
			String esi = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_ESI);
	        String eposheader = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_EPOSHEADER);
	        
			// PIN translation wins over EPOS. The EPOS path needs both fields non-blank after
			// trimming, so an ESI of "  " counts as missing.
			if(reqTaskMsg.need2TranslatePIN()){
	        	feedInPayData(reqMsg);
			}else if (esi != null && !"".equals(esi.trim()) &&
					eposheader != null && !"".equals(eposheader.trim())) {
            	feedInEPOSPayData(reqMsg);
            }
		}
	}
	
	/**
	 * Sends the ESI and EPOS header to EposPay and stores the returned password, track and private
	 * data back into reqMsg under the EPOS action field names.
	 */
	private void feedInEPOSPayData(MessageData reqMsg) throws GWException {
		String esi = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_ESI);
        String eposheader = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_EPOSHEADER);
        String termid = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_TERMID);
        // Repeats the caller's blank check, so a direct call with a missing field does nothing.
        if (esi != null && !"".equals(esi.trim()) &&
        		eposheader != null && !"".equals(eposheader.trim())) {
        	try{
	        	PayData payData = new PayData();
	    		// The current timestamp serves as the sequence number, the header values are fixed
	    		// GWConstant entries, and the request's terminal id travels as item OrgTermId.
	    		payData.setMcSequenceNo(UT.getNowTimestamp());
	    		payData.setTransType(GWConstant.TASKMSG_FIELD_TRANSTYPE);
	    		payData.setMerchantId(GWConstant.TASKMSG_FIELD_MERCHANTID);
	    		payData.setInMerchantId(GWConstant.TASKMSG_FIELD_INMERCHANTID);
	    		payData.setTermId(GWConstant.TASKMSG_FIELD_VTERMID);
	    		payData.addItem("OrgTermId", termid);
	    		payData.setEposHeader(eposheader);
	    		payData.setESI(esi);
	    		
	    		PayData retPayData = EposPay.DoTrans(payData);
	    		// A null reply raises E049, and a reply whose code differs from EPOSRESULT_SUCC
	    		// raises E050.
	    		if (retPayData == null) {
	    			logger.error("EposPay.DoTrans error.");
	    			throw new GWException("E049");
	    		}
	    		if(!GWConstant.EPOSRESULT_SUCC.equals(retPayData.getRespCode())){
	    			throw new GWException("E050");
	    		}
	    		// All four items are stored as getItem returns them, with no emptiness check.
	    		reqMsg.addBodyField(GWConstant.EPOSACTION_PWD, retPayData.getItem(GWConstant.TASKMSG_FIELD_PWD));
	    		reqMsg.addBodyField(GWConstant.EPOSACTION_TK2, retPayData.getItem(GWConstant.TASKMSG_FIELD_TRK2));
	    		reqMsg.addBodyField(GWConstant.EPOSACTION_TK3, retPayData.getItem(GWConstant.TASKMSG_FIELD_TRK3));
	    		reqMsg.addBodyField(GWConstant.TASKMSG_FIELD_PRIVDATA, retPayData.getItem(GWConstant.TASKMSG_FIELD_PRIVDATA));
			}catch(Exception ex){
				ex.printStackTrace();
				// GWExceptions raised above keep their codes; any other exception, for example
				// from EposPay, becomes E049.
				if(ex instanceof GWException) throw (GWException)ex;
				throw new GWException("E049");
			}
        }

	}
	/**
	 * Reassigned on each voice request, so it refers only to the latest exchange's HoldonObject.
	 */
	private HoldonObject holdonObj = null;
	private void feedInVoicePayData(MessageData reqMsg)
	throws GWException {
		holdonObj = new HoldonObject();
		MessageData voiceReq = new MessageData();
		voiceReq.addHeaderField("txcode", GWConstant.C_TX_VOICEREQPWD);
		
		GWTransMsg rmsg = 
			GWVoiceMsgCfg.getMessage(GWConstant.C_TX_VOICEREQPWD);
		// Copies only the body fields listed in the voice request configuration that have a
		// non-empty value in reqMsg; unlike the EPOS check, a value of spaces is copied.
		for(int i=0; i<rmsg.getRequestMessage().getBodyFieldSize(); i++){
			GWMsgField field = rmsg.getRequestMessage().getBodyField(i);
			String fname = field.getName();
			String fvalue = reqMsg.getBodyField(fname);
			if(fvalue!=null && !"".equals(fvalue)){
				voiceReq.addBodyField(fname, fvalue);
			}
		}
		
		// Blocking exchange with the configured voice host, using the voice parser and this
		// request's holdonObj.
		MessageData voiceResp = MCSocketClient.DataExchange(
			GWVoiceMsgCfg.getHostAddr(), 
			GWVoiceMsgCfg.getHostPort(),
			GWVoiceMsgCfg.getHostTimeout(),
			MsgParserFactory.getVoiceMsgParser(), 
			voiceReq, holdonObj);
		
		String voiceRetCode = 
			voiceResp.getBodyField(GWConstant.C_MSG_CFG_VRESPCODE);
		logger.warn("语音通讯返回码[" + voiceRetCode + "]");
		
		// On success, the voice reply's card number and password go into the request's MC
		// card-number and password fields.
		if(GWConstant.C_VOICE_SUCC.equals(voiceRetCode)){
			reqMsg.addBodyField(GWConstant.C_MSG_CFG_MCCARDNO, 
				voiceResp.getBodyField(GWConstant.C_MSG_CFG_VCARDNO));
			reqMsg.addBodyField(GWConstant.C_MSG_CFG_MCPASSWORD, 
				voiceResp.getBodyField(GWConstant.C_MSG_CFG_VPASSWORD));
		}else{
			// Known failure codes map to errors: 0001 to E061, 9999 to E062, 9998 to E063 and 9996
			// to E065; any other code, including a missing one (null), gives E064.
			if("0001".equals(voiceRetCode)){
				throw new GWException("E061");
			}else if("9999".equals(voiceRetCode)){
				throw new GWException("E062");
			}else if("9998".equals(voiceRetCode)){
				throw new GWException("E063");
			}else if("9996".equals(voiceRetCode)){
				throw new GWException("E065");
			}else{
				throw new GWException("E064");
			}
		}
	}

}
