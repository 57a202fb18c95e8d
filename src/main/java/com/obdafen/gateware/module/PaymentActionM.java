/*
 * Handles a synchronous payment request by tagging the outgoing message with the payment
 * transaction code and enriching its body before the host exchange. Card and PIN data come from
 * the voice host, a PIN translation step or the EPOS client, depending on the terminal. After the
 * exchange it reports the result back to the voice host and writes a journal row. The holdonObj
 * field carries the voice hold from the before-exchange step to the after-exchange step, so both
 * must run on the same instance in that order. The after step leaves the field null in every case.
 */
package com.obdafen.gateware.module;

import com.obdafen.epos.gw.client.data.PayData;
import com.obdafen.epos.gw.client.trans.EposPay;
import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.socket.MCSocketClient;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.voice.HoldonObject;
import com.obdafen.util.TextUtil;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.VoHelper;

/**-------------------------------------------------------
 * 这是一个同步处理的请求处理器类，负责处理缴费请求
 ---------------------------------------------------------*/
public class PaymentActionM extends AbstractSyncProcessor {
	
	/**
	 * Set only on the voice path by feedInVoicePayData, then released and reset to null in the
	 * finally block of processAfterDataExchg; as an instance field it would be shared by
	 * overlapping requests on one instance.
	 */
	private HoldonObject holdonObj = null;
	
	protected MessageData initialRequestMessage(TaskMessage reqTaskMsg,
										RequestData requestData,
										TaskMessage respTaskMsg,
										ResponseData responseData) {
		MessageData reqMsg = new MessageData();
		// insertJournal checks for this payment txcode before writing a row, so a message carrying
		// any other txcode gets no journal entry.
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, GWConstant.C_TX_PAYMENT);
		return reqMsg;
	} 

	protected void processResponseMessage(TaskMessage reqTaskMsg,
										RequestData requestData,
										TaskMessage respTaskMsg,
										ResponseData responseData){
	
	}

	protected void processBeforeDataExchg(TaskMessage reqTaskMsg ,
											MessageData reqMsg) throws GWException{
		// 如果是语音通道过来的话，就需要先和语音通道主机交互，请求下密码数据
		if( GWConstant.C_TERMTYPE_VOICE.equals(reqTaskMsg.getTermtype()) ){
			// On the voice path the card number and password come from the voice host, and the PIN
			// translation and EPOS checks below are not applied.
			this.feedInVoicePayData(reqMsg);
		} else {
			String esi = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_ESI);
			String eposheader = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_EPOSHEADER);
			
			// PIN translation takes precedence; the EPOS branch runs only when no translation is
			// needed and both esi and eposheader are non-blank.
			if( reqTaskMsg.need2TranslatePIN() ){
				// 需要转密码
				// feed PIN data
				this.feedInPayData(reqMsg);
			} else if( esi != null && !"".equals(esi.trim()) 
				&& eposheader != null && !"".equals(eposheader.trim()) ){
				// 加了eposheader标识的，我们就认为是epos过来的数据 
				// feed epos data
				this.feedInEPOSPayData(reqMsg);
			}
		}
		
		// 自定义区
		String selfarea = "";
		String mobileserial = reqMsg.getBodyField("MobileSerial");
		if( TextUtil.stringSet(mobileserial) ){
			// Example: MobileSerial "A1B2" yields Selfarea "21000120TBA1B2"; with no MobileSerial,
			// no Selfarea field is added.
			selfarea = new StringBuffer(selfarea)
						.append("21").append("000120").append("TB").append(mobileserial)
						.toString();
			reqMsg.addBodyField("Selfarea", selfarea);
		}
	}
	
	/**
	 * Copies into a voice request only the fields from the voice password request config that are
	 * non-empty in reqMsg, then exchanges it with the voice host under a fresh holdonObj. A
	 * non-success return code maps to 0001→E061, 9999→E062, 9998→E063 and 9996→E065; any other
	 * code, including a missing one, maps to E064.
	 */
	private void feedInVoicePayData(MessageData reqMsg) throws GWException {
		holdonObj = new HoldonObject();
		
		MessageData voiceReq = new MessageData();
		voiceReq.addHeaderField("txcode", GWConstant.C_TX_VOICEREQPWD);
		GWTransMsg rmsg = GWVoiceMsgCfg.getMessage(GWConstant.C_TX_VOICEREQPWD);
		for (int i = 0; i < rmsg.getRequestMessage().getBodyFieldSize(); i++) {
			GWMsgField field = rmsg.getRequestMessage().getBodyField(i);
			String fname = field.getName();
			String fvalue = reqMsg.getBodyField(fname);
			if( fvalue != null && !"".equals(fvalue) ){
				voiceReq.addBodyField(fname, fvalue);
			}
		}
		
		// The same holdonObj is passed again in processAfterDataExchg, which afterwards calls
		// holdoff on it.
		MessageData voiceResp = MCSocketClient.DataExchange(GWVoiceMsgCfg.getHostAddr()
				, GWVoiceMsgCfg.getHostPort(), GWVoiceMsgCfg.getHostTimeout()
				, MsgParserFactory.getVoiceMsgParser(), voiceReq,holdonObj);
		String voiceRetCode = voiceResp.getBodyField(GWConstant.C_MSG_CFG_VRESPCODE);
		logger.warn("语音通讯返回码[" + voiceRetCode + "]");
		if( !GWConstant.C_VOICE_SUCC.equals(voiceRetCode) ){
			// logic error code
			if( "0001".equals(voiceRetCode) ){
				throw new GWException("E061");
			} else if( "9999".equals(voiceRetCode) ){
				throw new GWException("E062");
			} else if( "9998".equals(voiceRetCode) ){
				throw new GWException("E063");
			} else if( "9996".equals(voiceRetCode) ){
				throw new GWException("E065");
			} else {
				throw new GWException("E064");
			}
		}
		
		// add voice data to request
		reqMsg.addBodyField(GWConstant.C_MSG_CFG_MCCARDNO, voiceResp.getBodyField(GWConstant.C_MSG_CFG_VCARDNO));
		// Reached only on success; the card number and password from the voice reply become the
		// host request's card and password fields.
		reqMsg.addBodyField(GWConstant.C_MSG_CFG_MCPASSWORD, voiceResp.getBodyField(GWConstant.C_MSG_CFG_VPASSWORD));
		
	}
	
	/**
	 * Builds a PayData from a timestamp sequence number, fixed merchant and terminal values from
	 * GWConstant and the original terminal id, then sends it through EposPay.DoTrans. PIN, track
	 * 2, track 3 and private data from the reply are copied into reqMsg. The blank check repeats
	 * the caller's, so a direct call without EPOS fields does nothing.
	 */
	private void feedInEPOSPayData(MessageData reqMsg) throws GWException {
		// 到这里的都是epos传过来的交易
		String esi = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_ESI);
		String eposheader = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_EPOSHEADER);
		String termid = reqMsg.getBodyField(GWConstant.TASKMSG_FIELD_TERMID);
		
		if( esi == null || "".equals(esi.trim()) 
			|| eposheader == null || "".equals(eposheader.trim()) ){
			// 没有esi或eposheader的不处理
			return;
		}
		
		// E049 and E050 thrown inside the block reach the caller as they are; any other failure is
		// caught below and turned into E049.
		try {
			PayData payData = new PayData();
			payData.setMcSequenceNo(UT.getNowTimestamp());
			payData.setTransType(GWConstant.TASKMSG_FIELD_TRANSTYPE);
			payData.setMerchantId(GWConstant.TASKMSG_FIELD_MERCHANTID);
			payData.setInMerchantId(GWConstant.TASKMSG_FIELD_INMERCHANTID);
			payData.setTermId(GWConstant.TASKMSG_FIELD_VTERMID);
			payData.addItem("OrgTermId", termid);
			payData.setEposHeader(eposheader);
			payData.setESI(esi);
			
			// A null result is reported as E049, and a reply whose response code is not the EPOS
			// success value is reported as E050.
			PayData retPayData = EposPay.DoTrans(payData);
			if( retPayData == null ){
				logger.error("EposPay.DoTrans error.");
				throw new GWException("E049");
			}
			//	if EPOS return not succ, throw Exception
			if( !GWConstant.EPOSRESULT_SUCC.equals(retPayData.getRespCode()) ){
				// business error
				throw new GWException("E050");
			}
			
			// feed pin data
			reqMsg.addBodyField(GWConstant.EPOSACTION_PWD, retPayData.getItem(GWConstant.TASKMSG_FIELD_PWD));
			reqMsg.addBodyField(GWConstant.EPOSACTION_TK2, retPayData.getItem(GWConstant.TASKMSG_FIELD_TRK2));
			reqMsg.addBodyField(GWConstant.EPOSACTION_TK3, retPayData.getItem(GWConstant.TASKMSG_FIELD_TRK3));
			reqMsg.addBodyField(GWConstant.TASKMSG_FIELD_PRIVDATA, retPayData.getItem(GWConstant.TASKMSG_FIELD_PRIVDATA));
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrowing GWException unchanged keeps E050 from being turned into E049.
			if (ex instanceof GWException) throw (GWException) ex;
			throw new GWException("E049");
		}
	}
	
	/**
	 * 通过语音，将缴费结果发送给语音平台
	 * @param reqTaskMsg
	 * @param reqMsg
	 * @param respMsg
	 * @throws GWException
	 */
	protected void processAfterDataExchg(TaskMessage reqTaskMsg,
										MessageData reqMsg,
										MessageData respMsg) throws GWException{

		// 如果是语音通道过来的话，就需要先和语音通道主机交互，通知下交易结果
		try {
			// Runs only on the voice path and only while holdonObj is still set from the
			// before-exchange step.
			if( GWConstant.C_TERMTYPE_VOICE.equals(reqTaskMsg.getTermtype()) && holdonObj != null ){
				
				MessageData voiceReq = new MessageData();
				voiceReq.addHeaderField("txcode", GWConstant.C_TX_VOICERSPRET);
				// The fields copied here come from the password-request config, the same list used
				// in feedInVoicePayData.
				GWTransMsg rmsg = GWVoiceMsgCfg.getMessage(GWConstant.C_TX_VOICEREQPWD);
				for (int i = 0; i < rmsg.getRequestMessage().getBodyFieldSize(); i++) {
					GWMsgField field = rmsg.getRequestMessage().getBodyField(i);
					String fname = field.getName();
					String fvalue = reqMsg.getBodyField(fname);
					if( fvalue != null && !"".equals(fvalue) ){
						voiceReq.addBodyField(fname, fvalue);
					}
				}
				
				// feed respcode
				String retCode = respMsg.getBodyField(GWConstant.C_MSG_CFG_MCRESPCODE);
				// The host's response code is forwarded as the payment result; it is null if the
				// response lacks that field.
				voiceReq.addBodyField(GWConstant.C_MSG_CFG_VPAYRESULT, retCode);
				
				// data exchg
				MessageData voiceResp = MCSocketClient.DataExchange(GWVoiceMsgCfg.getHostAddr()
						, GWVoiceMsgCfg.getHostPort(), GWVoiceMsgCfg.getHostTimeout()
						, MsgParserFactory.getVoiceMsgParser(), voiceReq,holdonObj);
				String vretCode = voiceResp.getBodyField(GWConstant.C_MSG_CFG_VRESPCODE);
				logger.info("通知语音缴费结果[" + retCode + "]前置回应[" + vretCode + "]");
			}
		} catch (Exception ex) {
			// 通知话费结果失败，不要影响交易
			ex.printStackTrace();
		} finally {
			// Released in finally so the hold ends even when notifying the voice host fails; such
			// failures are only printed and never fail the transaction.
			if( holdonObj != null ){
				holdonObj.holdoff();
				holdonObj = null;	
			}
		}

	}

	/**
	 * Writes one journal row, only for the payment txcode. The journal and sequence ids both come
	 * from GWCommon.getPaySeqNo, and the status starts as waiting. For every config field with a
	 * db mapping, a non-empty request value and then a non-empty response value are copied onto
	 * the journal. Any failure, including a GWException thrown inside or a false return from
	 * VoHelper.save, surfaces as E038.
	 */
	protected void insertJournal(TaskMessage reqTaskMsg,
								MessageData reqMsg,
								MessageData respMsg) throws GWException{
		try {
        	String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
        	String merchantId = reqTaskMsg.getMerchantId();
        	logger.debug("txcode[" + txcode + "],merchantId[" + merchantId + "]");
        	
			if( GWConstant.C_TX_PAYMENT.equals(txcode) ){
				T_JournalInfo journal = new T_JournalInfo();
				String seqno = GWCommon.getPaySeqNo(merchantId);
				journal.setJournalId(seqno);
				journal.setJournalType(GWConstant.C_DB_JOURNALTYPE_GW);
				journal.setSequenceNo(seqno);
				journal.setChannel(reqTaskMsg.getChannel());
				journal.setCurrency("CNY");
				journal.setTransType(txcode);
				journal.setTransDateTime(UT.getTimeStampEx());
				journal.setTransStatus(GWConstant.C_DB_JOURNAL_TRANSTATUS_WAIT);
				journal.setLogicTxCode(reqTaskMsg.getTxcode());
				
		        GWTransMsg transmsg = GWMCMsgConfig.getMessage(txcode);
		        
		        // 请求正文
		        GWMessage trm = transmsg.getRequestMessage();
				// Fields with no db mapping or with an empty value are skipped, leaving the
				// journal's existing value for that property.
				for (int i = 0; i < trm.getBodyFieldSize(); i++) {
					GWMsgField field = trm.getBodyField(i);
					String dbmapping = field.getDbMapping();
					String value = reqMsg.getBodyField(field.getName());
					if( dbmapping == null || "".equals(dbmapping) ){
						continue;
					}
					
					if( value == null || "".equals(value) ){
						continue;
					}

					logger.debug("dbmapping[" + dbmapping + "][" + value + "]");
					UT.setObjectFieldValue(journal, dbmapping, value);
				}
				// 返回正文
				GWMessage tsm = transmsg.getResponseMessage();
				// Response values are applied after request values, so a property mapped in both
				// ends with the response value.
				for (int i = 0; i < tsm.getBodyFieldSize(); i++) {
					GWMsgField field = tsm.getBodyField(i);
					String dbmapping = field.getDbMapping();
					String value = respMsg.getBodyField(field.getName());
					if( dbmapping == null || "".equals(dbmapping) ){
						continue;
					}
					
					if( value == null || "".equals(value) ){
						continue;
					}

					logger.debug("dbmapping[" + dbmapping + "][" + value + "]");
					
					// feed db field
					UT.setObjectFieldValue(journal, dbmapping, value);
					// modify transstatus
					if( GWConstant.C_MSG_CFG_MCRESPCODE.equals(field.getName()) && GWCommon.isSuccMCReturn(value) ){
						journal.setTransStatus(GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCC);
					}
				}
				logger.info("订单[" + seqno + "]处理结果[" + journal.getTransStatus() + "]"
						+ "返回码[" + journal.getRespCode() + "]");
				// A false return from save is turned into an exception so the catch below reports
				// it as E038.
				if( !VoHelper.save(journal) ){
					throw new Exception("data record save failed.");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("insertJournal error: " + ex.getMessage());
			throw new GWException("E038");
		}
	}
}
