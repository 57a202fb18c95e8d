/*
 * Handles a payment asynchronously through a T_JournalInfo record. Before the request is sent,
 * beforeSendRequest inserts a journal in WAIT status and attaches it to the pending order. When
 * the reply arrives, afterRecvResponse locks that row, moves it out of WAIT and runs
 * processPayResult. processPayResult and processPaySucc pick the final journal status and response
 * code, using cancel-debt and withdraw calls and queuing unresolved orders through
 * processInBackground onto GwPendingOrderQueue. The WAIT check under the row lock turns a repeated
 * reply for the same order into a logged no-op.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.config.flow.GWActionData;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;
import com.obdafen.util.jdbc.VoHelper;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * 异步支付
 *  
 */
public class PaymentActionG extends AbstractAsyncProcessor {

	/**
	 * Nothing to do here, because afterRecvResponse fills the response task message through
	 * processPayResult.
	 */
	protected void processResponseMessage(TaskMessage reqTaskMsg, RequestData requestData, TaskMessage respTaskMsg, ResponseData responseData) {
	}

	/**
	 * Returns null: this class exchanges no data here, and the reply is handled in
	 * afterRecvResponse.
	 */
	protected MessageData dataExchange(TaskMessage reqTaskMsg, MessageData reqMsg) throws GWException {
		return null;
	}
	
	protected MessageData initialRequestMessage(TaskMessage reqTaskMsg, RequestData requestData, TaskMessage respTaskMsg, ResponseData responseData) {
		// Marks the response as asynchronous, then builds a request that holds only the payment
		// transaction code in its header.
		respTaskMsg.setAsync(true);
		MessageData reqMsg = new MessageData();
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, GWConstant.C_TX_PAYMENT);
		return reqMsg;
	}
	
	protected void beforeSendRequest(GWAction action, SessionData sessionData, MessageData reqMsg, TaskMessage reqTaskMsg, GwPendingOrder order)
	throws GWException{
		
		super.beforeSendRequest(action, sessionData, reqMsg, reqTaskMsg, order);
		logger.debug("beforeSendRequest");
		
		// The superclass step runs first. The journal is then inserted under the order's sequence
		// number, so a later reply can find it by SequenceNo.
		order.setJournal(insertJournal(sessionData, order.getSeqNo(), reqTaskMsg, reqMsg, action));
	}
	
	protected void afterRecvResponse(GWAction action, TaskMessage reqTaskMsg, TaskMessage respTaskMsg, ResponseData responseData)
	throws GWException{
		
		super.afterRecvResponse(action, reqTaskMsg, respTaskMsg, responseData);
		
		logger.debug("beforeSendRequest");
		
		String txcode = reqTaskMsg.getTxcode();
		// processPayResult needs the transaction configuration for the logical txcode; without it
		// the call fails with E037.
		GWTransaction tran = GWLogic.getTransaction(txcode);
		if(tran==null){
			throw new GWException("E037");
		}
		
		// The sequence number, response code, message and pay type are read from the request task
		// message, not from respTaskMsg.
		String seqNo = reqTaskMsg.getData(GWConstant.C_MSG_CFG_GWSEQNO);
		String respCode = reqTaskMsg.getData(GWConstant.C_MSG_CFG_GWRESPCODE);
		String respMsg = reqTaskMsg.getData(GWConstant.C_MSG_CFG_GWRESPMSG);
		String payType = reqTaskMsg.getData(GWConstant.C_MSG_CFG_GWPAYTYPE);
		
		logger.info("txcode[" + txcode + "], 订单["+seqNo+"]收到支付回应[" + respCode + "].");
		
		Connection conn = null;
		boolean finish = false;
		try{
			conn = JDBC.getConnection();
			// Manual commit keeps the row lock taken by select ... for update until the commit or
			// rollback below.
			conn.setAutoCommit(false);
			
			// quotes in the sequence number are doubled so it stays a single SQL literal
			Result rs = JDBC.executeQuery(conn, 
					"select * from T_JournalInfo where SequenceNo='" +
					String.valueOf(seqNo).replace("'", "''") + "' for update");
			// A null seqNo becomes the text null through String.valueOf, matches no row and ends
			// in E040.
			T_JournalInfo journal = rs.rowNum() > 0 ? new T_JournalInfo(rs) : null;
			
			if(journal==null){
				throw new GWException("E040");
			}
			
			// Only a journal still in WAIT is processed. setJournalFields moves it to CDEBTING or
			// FAIL in this same transaction, so a second reply for the order waits on the lock,
			// then sees a non-WAIT status and takes the rollback branch.
			if(GWConstant.C_DB_JOURNAL_TRANSTATUS_WAIT.equals(journal.getTransStatus())){
				logger.info("订单["+seqNo+"]接收到网关回应，根据返回码["+respCode+"]做后续处理.");
				setJournalFields(conn, journal, respTaskMsg, action, respCode);
				conn.commit();
				// finish stops the finally block from rolling back a settled transaction.
				// processPayResult runs after the commit, outside the lock, and its GWExceptions
				// still propagate.
				finish = true;
				
				processPayResult(tran, journal, 
					reqTaskMsg, respTaskMsg, responseData, respCode, respMsg, payType, logger);
				
			}else{
				conn.rollback();
				finish = true;
				logger.warn("订单["+seqNo + "]状态["+
						journal.getTransStatus()+"]回应重复，" +
						"不能重复处理!");
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			// GWExceptions such as E040 or E039 keep their codes; anything else, such as an SQL
			// error, becomes E031 while the finally block rolls back.
			if(ex instanceof GWException) throw (GWException)ex;
			throw new GWException("E031");
		}finally{
			// Cleanup errors are swallowed so they do not replace the exception already being
			// thrown.
			try{
				if(conn!=null && !finish) conn.rollback();
			}catch(Exception ex){}
			
			try{
				if(conn!=null) conn.close();
			}catch(Exception ex){}
		}
	}

	
	public static void processPayResult(GWTransaction tran, T_JournalInfo journal, TaskMessage reqTaskMsg, 
		TaskMessage respTaskMsg, ResponseData responseData, String respCode, String respMsg, String payType, Logger logger) throws GWException{
		
		String status = "";
		
		// On success, a remote pay type goes to processPaySucc, which starts from the journal's
		// current status; any other pay type is marked SUCC at once. On failure the status is
		// FAIL, and the response gets code and message joined, so respCode 05 with respMsg X gives
		// 05:X.
		if(GWCommon.isSuccGWReturn(respCode)){
			
			if(GWConstant.C_PGPAYTYPE_REMOTE.equals(payType)){
				status = processPaySucc(tran, journal, reqTaskMsg, respTaskMsg,
						responseData, journal.getTransStatus(), logger);
			}else{
				logger.info("[" + journal.getSequenceNo() + "]网关已经通过主控完成销账!");
				status = GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCC; //ok
				GWCommon.updateRespInfo(respTaskMsg, status);
			}
			
		}else{
			logger.info("[" + journal.getSequenceNo() + "]支付失败!");
			status = GWConstant.C_DB_JOURNAL_TRANSTATUS_FAIL;
			String gwRetInfo = respCode + ":" + respMsg;
			GWCommon.updateRespInfoWithGWRespMsg(respTaskMsg, status, gwRetInfo);
		}
		
		// The decided status is written to the journal here, after any intermediate write by
		// processInBackground.
		GWCommon.updateJournalTransStatus(journal, status);
	}
	
	/**
	 * Returns the journal status after cancel-debt and, when needed, withdrawal. It starts from
	 * oriStatus, so any result not matched below leaves that status unchanged.
	 */
	public static String processPaySucc(GWTransaction tran, T_JournalInfo journal, TaskMessage reqTaskMsg, 
			TaskMessage respTaskMsg, ResponseData responseData, String oriStatus, Logger logger) throws GWException{
		
		String status = oriStatus;
		// Starts as FAIL, so an order past the day-cutoff window goes straight to withdrawal.
		int cdRet = GWConstant.C_RET_CANCELDEBT_FAIL;
		String seqNo = journal.getSequenceNo();
		boolean respUpdated = false;
		if(tran.isOnlineCancelDebt()){
			
			logger.info("[" + seqNo + "]支付成功，联机销账.");
			
			if(!GWCommon.isOverDayWindowTime(journal.getTransDateTime())){
				cdRet = CommonModule.doCancelDebt(responseData, journal, false);
			}else{
				logger.info("[" + seqNo + "]超过日切时间，做销账失败处理");
				cdRet = GWConstant.C_RET_CANCELDEBT_FAIL;
			}
						
			if(GWConstant.C_RET_CANCELDEBT_SUCC == cdRet){
				// 返回：成功。 跳最后通知商户
				logger.info("[" + seqNo + "]销账成功");
				status = GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCC; //Ok
			}else if(GWConstant.C_RET_CANCELDEBT_UNKNOWN == cdRet){
				logger.info("[" + seqNo + "]销账超时，对商户属性作判断，交由后台处理");
				
				// The reverse type decides the outcome. NORVS sets EXNORVS without queuing.
				// CDRVSFIRST, PAYRVS and PAYRVSFIRST set EXTOCDRVSING, ONLYTORVSING and TORVSING
				// and queue the order. An unmatched type queues it with the original status.
				if(GWConstant.C_CDREVERSE_TYPE_NORVS.equals(tran.getCdReverseType())){
					logger.info("[" + seqNo + "]不需要撤销");
					status = GWConstant.C_DB_JOURNAL_TRANSTATUS_EXNORVS;
				}else{
					if(GWConstant.C_CDREVERSE_TYPE_CDRVSFIRST.equals(tran.getCdReverseType())){
						status = GWConstant.C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSING;
					}else if(GWConstant.C_CDREVERSE_TYPE_PAYRVS.equals(tran.getCdReverseType())){
						status = GWConstant.C_DB_JOURNAL_TRANSTATUS_ONLYTORVSING;
					}else if(GWConstant.C_CDREVERSE_TYPE_PAYRVSFIRST.equals(tran.getCdReverseType())){
						status = GWConstant.C_DB_JOURNAL_TRANSTATUS_TORVSING;
					}
					processInBackground(journal, status, reqTaskMsg, respTaskMsg);
				}
				
				// The response code here depends only on isCDTimeoutRetSucc, and respUpdated keeps
				// the final updateRespInfo from overwriting it.
				if(tran.isCDTimeoutRetSucc()){
					logger.info("[" + seqNo + "]通知商户缴费成功");
					GWCommon.updateRespInfoEx(respTaskMsg, GWConstant.C_RESPCODE_PAYRET_CDTO_SUCC);
				}else{
					logger.info("[" + seqNo + "]通知商户缴费失败");
					GWCommon.updateRespInfoEx(respTaskMsg, GWConstant.C_RESPCODE_PAYRET_CDTO_FAIL);
				}
				
				respUpdated = true;
			}else if(cdRet==GWConstant.C_RET_CANCELDEBT_FAIL){
				// 返回：失败
				logger.info("[" + seqNo + "]销账失败，向网关发起支付撤销!");
				
				// cdRet is reused for the withdraw result: SUCC gives RVSOK, UNKNOWN gives RVSING
				// and queues the order, and FAIL gives RVSFAIL; any other value keeps oriStatus.
				cdRet = CommonModule.doWithdraw(journal);
				if(GWConstant.C_RET_WITHDRAW_SUCC == cdRet){
					// 返回：成功
					logger.info("[" + seqNo + "]支付撤销成功");
					status = GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSOK; 
				}else if(GWConstant.C_RET_WITHDRAW_UNKNOWN == cdRet){
					// 返回：超时
					logger.info("[" + seqNo + "]支付撤销结果未知，进行后台轮循");
					status = GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSING;
					processInBackground(journal, status, reqTaskMsg, respTaskMsg);
				}else if(cdRet==GWConstant.C_RET_WITHDRAW_FAIL){
					// 返回：失败
					logger.info("[" + seqNo + "]支付撤销失败");
					status = GWConstant.C_DB_JOURNAL_TRANSTATUS_RVSFAIL; 
				}
			}
			
		}else{
			logger.info("[" + seqNo + "]支付成功, 脱机销账.");
			
			try{
				// Offline cancel-debt. Success gives SUCCEX; otherwise the order is queued with
				// its status unchanged, while the response still reports SUCCEX.
				cdRet = CommonModule.doCancelDebt(responseData, journal, true);
				
				if(GWConstant.C_RET_CANCELDEBT_SUCC == cdRet){ // 成功
					status = GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCCEX;
				}else{ //交由撤销单处理, 状态不作修改
					processInBackground(journal, status, reqTaskMsg, respTaskMsg);
					GWCommon.updateRespInfo(respTaskMsg, GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCCEX);
					respUpdated = true;
				}
			}catch(Exception ex){
				// Exceptions are logged and not rethrown; status is still oriStatus at that point,
				// so the response is written with it.
				ex.printStackTrace();
				logger.error("processPaySucc error:" + ex.getMessage());
			}
		}
		
		if(!respUpdated)
			GWCommon.updateRespInfo(respTaskMsg, status);
			
		return status;
	}
	
	private static void processInBackground(T_JournalInfo journal, String status, TaskMessage reqTaskMsg, TaskMessage respTaskMsg){
		// Writes the status to the journal first, then queues a pending order with a zero process
		// count, the current timestamp, the journal and both task messages.
		GWCommon.updateJournalTransStatus(journal, status);
		GwPendingOrder order = new GwPendingOrder();
		order.setProcessCount(0);
		order.setSeqNo(journal.getSequenceNo());
		order.setTimestamp(UT.getTimeStampEx());
		order.setJournal(journal);
		order.setRequestTaskMsg(reqTaskMsg);
		order.setResponseTaskMsg(respTaskMsg);
		GwPendingOrderQueue.enqueue(order);
	}
	
	private T_JournalInfo insertJournal(SessionData sessionData, String seqNo, TaskMessage reqTaskMsg, 
		MessageData reqMsg, GWAction action) throws GWException{
		
		try{
			String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
			String merchantId = reqTaskMsg.getMerchantId();
			
			logger.debug("txcode["+txcode+"],seqNo["+seqNo+"], merchantId["+merchantId+"]");
			
			// Builds the WAIT journal for a new order. Journal id and sequence number are both
			// seqNo, transType is the header txcode, and logicTxCode is the task's txcode.
			T_JournalInfo journal = new T_JournalInfo();
			journal.setJournalId(seqNo);
			journal.setSequenceNo(seqNo);
			journal.setJournalType(GWConstant.C_DB_JOURNALTYPE_GW);
			journal.setChannel(reqTaskMsg.getChannel());
			journal.setCurrency("CNY");
			journal.setTransType(txcode);
			journal.setTransDateTime(UT.getTimeStampEx());
			journal.setTransStatus(GWConstant.C_DB_JOURNAL_TRANSTATUS_WAIT);
			journal.setLogicTxCode(reqTaskMsg.getTxcode());
			
			String termId = sessionData.getString("Termid");
			journal.setTerminalId(termId);
			
			// Each action input item with a dbmapping copies the matching request body value into
			// the named journal field, skipping empty mappings or values. This runs after the
			// defaults above, so a mapping can overwrite them.
			String[] ipNames = action.getInputItemNames();
			for(int i=0; i<ipNames.length; i++){
				GWActionData data = action.getInputItem(ipNames[i]);
				String dbmapping = data.getDbmapping();
				String value = reqMsg.getBodyField(data.getDataField());
				
				if(dbmapping!=null && !"".equals(dbmapping) && value!=null && !"".equals(value)){
					logger.debug("dbmapping["+dbmapping+"]["+value+"]");
					UT.setObjectFieldValue(journal, dbmapping, value);
				}
			}
			
			// A false result from save is turned into an exception, so each failure in this method
			// surfaces as E038.
			if(!VoHelper.save(journal)){
				throw new Exception("data record save failed.");
			}
			
			return journal;
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error("insertJournal error:" + ex.getMessage());
			
			throw new GWException("E038");
		}
	}
	
	/**
	 * Runs inside afterRecvResponse's locked transaction; the update uses conn, so it commits or
	 * rolls back with that transaction.
	 */
	private void setJournalFields(Connection conn, T_JournalInfo journal, TaskMessage respTaskMsg, GWAction action, String respCode) throws GWException{
		try{
			if(journal!=null){
				// Output items copy values from the response task message into mapped journal
				// fields, skipping empty mappings or values.
				String[] opNames = action.getOutputItemNames();
				for(int i=0; i<opNames.length; i++){
					GWActionData data = action.getOutputItem(opNames[i]);
					String dbmapping = data.getDbmapping();
					String value = respTaskMsg.getData(data.getDataField());
					
					if(dbmapping!=null && !"".equals(dbmapping) && value!=null && !"".equals(value)){
						logger.debug("dbmapping["+dbmapping+"]["+value+"]");
						UT.setObjectFieldValue(journal, dbmapping, value);
					}
				}
				
				// Success sets CDEBTING, meaning cancel-debt is pending, and failure sets FAIL;
				// either way the row leaves WAIT, which blocks duplicate replies.
				if(GWCommon.isSuccGWReturn(respCode)){
					journal.setTransStatus(GWConstant.C_DB_JOURNAL_TRANSTATUS_CDEBTING);
					logger.debug("支付成功，正在确认销账");
				}else{
					journal.setTransStatus(GWConstant.C_DB_JOURNAL_TRANSTATUS_FAIL);
					logger.debug("支付失败");
				}
				
				VoHelper.update(conn, journal);
				
			}else{
				throw new GWException("E040");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			logger.error("setJournalFields error:" + ex.getMessage());
			// E040 passes through unchanged; other failures, including one from the update, become
			// E039.
			if(ex instanceof GWException)
				throw (GWException)ex;
			else
				throw new GWException("E039");
		}
	}
	
}
