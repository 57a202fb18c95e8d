/*
 * Settles doubtful payment transactions against two back ends. The host is reached by a
 * synchronous MCSocketClient message exchange, used for cancel-debt and its reverse. The payment
 * gateway is reached through EbsPay.PayOthTrans, used for withdraw and status query. Each
 * operation builds a request from a T_JournalInfo, maps the returned code to an outcome constant,
 * and saves a T_JournalExInfo row keyed by the journal id. The three int methods catch every
 * Exception and report it as their UNKNOWN constant. doStatusQuery instead rewrites the journal's
 * status and rethrows failures as GWException. No state is shared beyond the static logger.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.db.T_JournalExInfo;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.socket.MCSocketClient;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.VoHelper;
import com.epay.client.data.PayData;
import com.epay.client.trans.EbsPay;

import org.apache.log4j.Logger;

/**
 * 公共数据交易处理模块 <br>
 * 提供交易中几种常用数据的处理
 */
public class CommonModule {
	private static Logger logger = Logger.getLogger(CommonModule.class.getSimpleName());

	/**
	 * <pre>
	 * 强制销账，用于处理交易超时的情况
	 * 通过逻辑判断，确认主机已接收到交易，但主机未返回应答的情况
	 * 向主机发送销账请求，并记录交易日志
	 * </pre>
	 * 
	 * @param responseData 前台响应预留
	 * @param journal 交易流水信息
	 * @param isOffline 是否离线处理
	 * @return 1销账成功 2超时或处理异常 0销账失败
	 */
	public static int doCancelDebt(ResponseData responseData, T_JournalInfo journal, boolean isOffline) {
		// The result starts as the fail constant and keeps that value when the host code is
		// neither success, duplicate nor timeout.
		int ret = GWConstant.C_RET_CANCELDEBT_FAIL;

		try {
			MessageData reqMsg = new MessageData();

			String txcode = GWConstant.C_TX_PAYMENT;
			reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);

			// isOffline only chooses between the CANCELEX and CANCEL function codes; every other
			// field is built the same way.
			if (isOffline) {
				reqMsg.addBodyField("Txfnco", GWConstant.C_TXFUNC_CANCELEX);
			} else {
				reqMsg.addBodyField("Txfnco", GWConstant.C_TXFUNC_CANCEL);
			}
			String termInfo = journal.getTerminalId();
			// Only the first 8 characters of the terminal id are sent. A null id, or one shorter
			// than 8, throws here, so the method returns the unknown result without contacting the
			// host.
			String termId = termInfo.substring(0, 8);
			String upseqno = journal.getUnionPaySeqNo();
			// A null or empty sequence number becomes "", so the length check and concatenation
			// below work and Termid is just the 8-character prefix.
			if (upseqno == null || "".equals(upseqno)) {
				upseqno = "";
			}
			// 收单流水号的后14位作为TermId的一部分
			int upseqlen = upseqno.length();
			// Example: a 20-character sequence number keeps its last 14 characters (from index 6),
			// so Termid is at most 8 + 14 = 22 characters.
			if (upseqlen > 14) {
				upseqno = upseqno.substring(upseqlen - 14);
			}
			// Both EPOS routes send the fixed EPOS in-type constant instead of the journal's own
			// in type.
			if (GWConstant.C_PGROUTE_EPOS.equals(journal.getRouteId())
					|| GWConstant.C_PGROUTE_EPOSCK.equals(journal.getRouteId())) {
				reqMsg.addBodyField("Intype", GWConstant.C_PGROUTE_EPOS_INTYPE);
			} else {
				reqMsg.addBodyField("Intype", journal.getInType());
			}
			// The blank test trims the customer number, but the untrimmed value is what gets sent
			// after "#I". A blank number sends "#I" alone.
			if (journal.getCustNo() != null && !"".equals(journal.getCustNo().trim())) {
				reqMsg.addBodyField("Custno", "#I" + journal.getCustNo());
			} else {
				reqMsg.addBodyField("Custno", "#I");
			}
			String cardno = journal.getCardNo();
			// The default card number replaces a missing one both in Cardno and in the memo
			// substitution below.
			if (cardno == null || "".equals(cardno)) {
				cardno = GWConstant.C_DEFAULT_CARDNO;
			}
			reqMsg.addBodyField("Cardno", cardno);
			reqMsg.addBodyField("Mccode", journal.getInMerchantId());
			reqMsg.addBodyField("Termid", termId + upseqno);
			reqMsg.addBodyField("Transamt", journal.getAmount() + "");
			reqMsg.addBodyField("Teacct", journal.getBusinessCode());
			// 流水号|外部订单号 + 路由机构代码
			String orgcode = GWCommon.getPaddingStr(
					GWCommon.getPGRouteOrgCode(GWCommon.getPGRouteIdsIdx(journal.getRouteId())), "right", " ", 11);
			orgcode = "I" + orgcode;
			String selfarea = journal.getSequenceNo() + "|" + journal.getExOrderNo();
			// Example: sequence "S1" and order "E2" give "S1|E2" padded with spaces to width 44,
			// then the 12-character org part, 56 characters when the padding fills the width.
			selfarea = GWCommon.getPaddingStr(selfarea, "right", " ", 44) + orgcode;

			logger.debug("selfarea=[" + selfarea + "]");
			reqMsg.addBodyField("Selfarea", selfarea);

			String memo = journal.getRequestMemo();
			logger.debug("memo=[" + memo + "]");
			// Memo is sent only when non-blank, after UT.strReplace puts the card number chosen
			// above in place of the C_REPLACE_CARDNO marker.
			if (memo != null && !"".equals(memo.trim())) {
				memo = UT.strReplace(memo, GWConstant.C_REPLACE_CARDNO, cardno);
				logger.debug("memo=[" + memo + "]");
				reqMsg.addBodyField("Memo", memo);
			}

			// If this exchange throws, control goes straight to the catch: the result is unknown
			// and no extension row is saved.
			MessageData respMsg = MCSocketClient.DataExchange(reqMsg);
			String retcode = respMsg.getBodyField(GWConstant.C_MSG_CFG_MCRESPCODE);

			logger.warn("订单[" + journal.getSequenceNo() + "]销账," + "外部订单号[" + journal.getExOrderNo() + "],机构代码[" + orgcode
					+ "],返回码[" + retcode + "]");
			// A duplicate return code is treated exactly like a success code.
			if (GWCommon.isSuccMCReturn(retcode) || GWConstant.C_TXDUPLICATE.equals(retcode)) {
				// 销账成功
				ret = GWConstant.C_RET_CANCELDEBT_SUCC;
				if (responseData != null) {
					// The host's Selfarea is returned under both the Selfarea and PRIVATEDATA
					// keys; nothing is returned when responseData is null.
					responseData.addString("Selfarea", respMsg.getBodyField("Selfarea"));
					responseData.addString("PRIVATEDATA", respMsg.getBodyField("Selfarea"));
					responseData.addString("Memo", respMsg.getBodyField("Memo"));
				}
			} else if (GWCommon.isTimeoutMCReturn(retcode)) {
				// 销账重发
				ret = GWConstant.C_RET_CANCELDEBT_UNKNOWN;
			}

			String transamt = respMsg.getBodyField("Transamt");
			// Non-numeric amounts become "0" so Double.parseDouble below cannot throw and turn an
			// already decided result into unknown.
			if (!UT.isFloat(transamt)) {
				transamt = "0";
			}
			String issueno = respMsg.getBodyField("Mcssn");
			String respmsg = respMsg.getBodyField("Selfarea");
			String transdate = respMsg.getBodyField("Transdate");
			String transtime = respMsg.getBodyField("Transtime");
			String settamt = respMsg.getBodyField("Settamt");
			if (!UT.isFloat(settamt)) {
				settamt = "0";
			}

			// The extension row is saved for every return code, with the cancel type. If saving
			// throws, the catch replaces even a success result with unknown.
			T_JournalExInfo journalex = new T_JournalExInfo();
			journalex.setJournalId(journal.getJournalId());
			journalex.setTransType(GWConstant.C_DB_JOURNALEX_TYPE_CANCEL);
			journalex.setTransDateTime(UT.getTimeStampEx());
			journalex.setTransAmount(Double.parseDouble(transamt));
			journalex.setCurrency(journal.getCurrency());
			journalex.setIssueNo(issueno);
			// Settlement date-time is the host's Transdate immediately followed by its Transtime.
			journalex.setSettlementDateTime(transdate + transtime);
			journalex.setSettlementAmount(Double.parseDouble(settamt));
			journalex.setRespMsg(respmsg);
			journalex.setRespCode(retcode);

			VoHelper.save(journalex);

		} catch (Exception ex) {
			ret = GWConstant.C_RET_CANCELDEBT_UNKNOWN;
			ex.printStackTrace();
			logger.error("doCancelDebt error:" + ex.getMessage());
		}

		return ret;
	}

	/**
	 * <pre>
	 * 冲正撤销，用于处理交易超时的情况
	 * 通过逻辑判断，确认主机已接收到交易，但主机未返回应答的情况
	 * (适用于没有进行销账过的交易）
	 * </pre>
	 */
	public static int doCancelDebtReverse(T_JournalInfo journal) {
		// Only a success code gives SUCC here. Duplicate and timeout codes, handled specially in
		// doCancelDebt, fall through to the fail default.
		int ret = GWConstant.C_RET_CDREVERSE_FAIL;

		try {
			MessageData reqMsg = new MessageData();

			String txcode = GWConstant.C_TX_CDREVERSE;
			reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);

			String termInfo = journal.getTerminalId();
			// The terminal id is split after 6 characters: "ABCDEF123" gives prefix "ABCDEF" and
			// serial "123". Ids shorter than 6 throw and give the unknown result.
			String termId = termInfo.substring(0, 6);
			String termSerial = termInfo.substring(6);

			reqMsg.addBodyField("Txfnco", GWConstant.C_TXFUNC_CDRVS);
			reqMsg.addBodyField("Intype", journal.getInType());
			reqMsg.addBodyField("Custno", journal.getCustNo());
			// Unlike doCancelDebt, the full sequence number is appended untrimmed and also sent as
			// Bnossn. The customer number goes as stored, without a prefix.
			reqMsg.addBodyField("Termid", termId + journal.getUnionPaySeqNo());
			reqMsg.addBodyField("Transamt", journal.getAmount() + "");
			reqMsg.addBodyField("Bnossn", journal.getUnionPaySeqNo());

			String ptermSerial = GWCommon.getPaddingStr(termSerial, "right", " ", 16);
			String pbusinessCode = GWCommon.getPaddingStr(journal.getBusinessCode(), "right", " ", 22);
			// Selfarea is "T", the serial padded to 16, "T", then the business code padded to 22:
			// 40 characters when the padding fills the width.
			reqMsg.addBodyField("Selfarea", "T" + ptermSerial + "T" + pbusinessCode);

			MessageData respMsg = MCSocketClient.DataExchange(reqMsg);
			String retcode = respMsg.getBodyField(GWConstant.C_MSG_CFG_MCRESPCODE);

			logger.warn("订单[" + journal.getSequenceNo() + "]销账撤销,返回码[" + retcode + "]");

			if (GWCommon.isSuccMCReturn(retcode)) {
				ret = GWConstant.C_RET_CDREVERSE_SUCC;
			}

			String transamt = respMsg.getBodyField("Transamt");
			if (!UT.isFloat(transamt)) {
				transamt = "0";
			}
			String issueno = respMsg.getBodyField("Mcssn");
			String respmsg = respMsg.getBodyField("Selfarea");
			String transdate = respMsg.getBodyField("Transdate");
			String transtime = respMsg.getBodyField("Transtime");
			String settamt = respMsg.getBodyField("Settamt");
			if (!UT.isFloat(settamt)) {
				settamt = "0";
			}

			// Saved with the CDRVS extension type, whatever the return code, unless an earlier
			// step threw.
			T_JournalExInfo journalex = new T_JournalExInfo();
			journalex.setJournalId(journal.getJournalId());
			journalex.setTransType(GWConstant.C_DB_JOURNALEX_TYPE_CDRVS);
			journalex.setTransDateTime(UT.getTimeStampEx());
			journalex.setTransAmount(Double.parseDouble(transamt));
			journalex.setCurrency(journal.getCurrency());
			journalex.setIssueNo(issueno);
			journalex.setSettlementDateTime(transdate + transtime);
			journalex.setSettlementAmount(Double.parseDouble(settamt));
			journalex.setRespMsg(respmsg);
			journalex.setRespCode(retcode);

			VoHelper.save(journalex);

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("doCancelDebtReverse error:" + ex.getMessage());
			ret = GWConstant.C_RET_CDREVERSE_UNKNOWN;
		}

		return ret;
	}

    /**
     * <pre>
     * 支付撤销，通过支付网关撤销原支付交易
     * </pre>
     */
    public static int doWithdraw(T_JournalInfo journal)
    {
        // Goes through the payment gateway rather than the host socket. Only an exception yields
        // unknown, since no timeout code is checked.
        int ret = GWConstant.C_RET_WITHDRAW_FAIL;
        
        try
        {
            PayData payData=new PayData();
            payData.setTransType( GWConstant.C_GWRVS_TXCODE );
            // A fresh pay sequence number is drawn for the merchant, while the journal's own
            // sequence number travels as OriSequenceNo to name the payment being withdrawn.
            payData.setSequenceNo( GWCommon.getPaySeqNo( journal.getInMerchantId() ) );
            payData.setMerchantId( journal.getGwMerchantId() );
            payData.setInMerchantId( journal.getInMerchantId() );
            payData.setOriSequenceNo( journal.getSequenceNo() );
            payData.setInType("W");
            payData.setIsInner( "Y" );
            
            PayData retData = EbsPay.PayOthTrans( payData );
            String retcode = retData.getRespCode();
            
            logger.warn("订单["+journal.getSequenceNo()+"]支付撤销,返回码["+retcode+"]");
            
            // Any code that isSuccGWReturn rejects leaves the fail default.
            if (GWCommon.isSuccGWReturn(retcode)) {
                ret=GWConstant.C_RET_WITHDRAW_SUCC;
            }
            
            String transamt = retData.getAmount();
            if (!UT.isFloat(transamt)) {
                transamt = "0";
            }
            String issueno = retData.getIssueNo();
            String respmsg = retData.getMsgExt();
            String transdatetime = retData.getTransDateTime();
            String settamt = retData.getSettlementAmount();
            if (!UT.isFloat(settamt)) {
                settamt = "0";
            }
            
            // Saved with the REVERSE type; the settlement date-time is taken whole from the
            // gateway instead of being joined from date and time parts.
            T_JournalExInfo journalex = new T_JournalExInfo();
            journalex.setJournalId(journal.getJournalId());
            journalex.setTransType(GWConstant.C_DB_JOURNALEX_TYPE_REVERSE);
            journalex.setTransDateTime(UT.getTimeStampEx());
            journalex.setTransAmount(Double.parseDouble(transamt));
            journalex.setCurrency(journal.getCurrency());
            journalex.setIssueNo(issueno);
            journalex.setSettlementDateTime(transdatetime);
            journalex.setSettlementAmount(Double.parseDouble(settamt));
            journalex.setRespMsg(respmsg);
            journalex.setRespCode(retcode);
            
            VoHelper.save(journalex);
        }
        catch (Exception ex)
        {
            ret = GWConstant.C_RET_WITHDRAW_UNKNOWN;
            ex.printStackTrace();
            logger.error("doWithdraw error:"+ex.getMessage());
        }
        
        return ret;
    }
    
	/**
	 * 根据状态查询结果，确定报文主机返回码<br>
	 * 
	 * @param paytype
	 * @param gwStatus
	 */
	private static String getMatchQueryStatus(String paytype, String gwStatus) {
		// The value returned is a journal transaction status constant, despite the variable name.
		String hostRespcode = "";

		// Example: PAYSUCC with the REMOTE pay type gives CDEBTING, and with any other pay type
		// gives SUCC. PAYFAIL gives FAIL. Any other status, null included, gives QUERY.
		if (GWConstant.C_STATUSQUERY_RET_PAYSUCC.equals(gwStatus)) {
			if (GWConstant.C_PGPAYTYPE_REMOTE.equals(paytype)) {
				hostRespcode = GWConstant.C_DB_JOURNAL_TRANSTATUS_CDEBTING;
			} else {
				hostRespcode = GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCC;
			}
		} else if (GWConstant.C_STATUSQUERY_RET_PAYFAIL.equals(gwStatus)) {
			hostRespcode = GWConstant.C_DB_JOURNAL_TRANSTATUS_FAIL;
		} else {
			hostRespcode = GWConstant.C_DB_JOURNAL_TRANSTATUS_QUERY;
		}

		return hostRespcode;
	}

	/**
	 * 向支付网关查询原交易状态并更新交易流水 <br>
	 * 
	 * @param order
	 * @return 是否已得到确定的交易状态
	 */
	public static boolean doStatusQuery(GwPendingOrder order) throws GWException {
		// True only when a final journal status was reached; false leaves the order undecided.
		boolean ret = false;

		// Declared outside the try so the catch can log it even when reading the journal fails.
		String seqno = "";

		try {

			T_JournalInfo journal = order.getJournal();
			seqno = journal.getSequenceNo();

			// 更新交易流水为正在状态查询
			GWCommon.updateJournalTransStatus(journal, GWConstant.C_DB_JOURNAL_TRANSTATUS_QUERY);

			logger.info("更新订单[" + seqno + "]为正在状态查询");

			// The journal is already marked QUERY at this point, and it stays so unless a branch
			// below changes it.
			PayData payData = new PayData();
			payData.setTransType(GWConstant.C_GWQRY_TXCODE);
			payData.setSequenceNo(GWCommon.getPaySeqNo(journal.getInMerchantId()));
			payData.setMerchantId(journal.getGwMerchantId());
			payData.setInMerchantId(journal.getInMerchantId());
			payData.setOriSequenceNo(journal.getSequenceNo());
			payData.setInType("W");
			payData.setIsInner("Y");

			// Same request shape as doWithdraw but with the query code. The original transaction's
			// status and details come back as named items.
			PayData retData = EbsPay.PayOthTrans(payData);
			String paytype = retData.getPayType();
			String retcode = retData.getRespCode();
			String status = retData.getItem("OriTransStatus");
			String oriRespCode = retData.getItem("OriRespCode");
			String oriRespMsg = retData.getItem("MsgExt");
			String exOrderNo = retData.getItem("EcOrderNo");
			String unionpaySeq = retData.getItem("IssueNo");
			String settledt = retData.getItem("SettlementDatetime");
			String settlemt = retData.getItem("SettlementAmount");
			String routeId = retData.getItem("OriRouteId");

			logger.warn("订单[" + journal.getSequenceNo() + "]状态查询,查询返回码[" + retcode + "]," + "外部订单号[" + exOrderNo + "],原状态["
					+ status + "],原返回[" + oriRespCode + "]");

			// On success, the original transaction's fields are set on the journal object before
			// updateJournalTransStatus is called with it.
			if (GWCommon.isSuccGWReturn(retcode)) {
				journal.setPayType(retData.getPayType());
				journal.setRespCode(oriRespCode);
				journal.setExOrderNo(exOrderNo);
				journal.setUnionPaySeqNo(unionpaySeq);
				journal.setRespMsg(oriRespMsg);
				// A non-numeric SettlementAmount (e.g. none for an unpaid order) is stored as 0.
				if (!UT.isFloat(settlemt)) {
					settlemt = "0";
				}
				journal.setSettlementAmount(Double.parseDouble(settlemt));
				journal.setSettleDateTime(settledt);
				journal.setRouteId(routeId);

				// Example: status PAYSUCC with pay type REMOTE maps to CDEBTING, which is not
				// QUERY, so the method returns true.
				String mystatus = getMatchQueryStatus(paytype, status);
				GWCommon.updateJournalTransStatus(journal, mystatus);

				GWCommon.updateTaskMsgByPayData(retData, order.getResponseTaskMsg());

				if (GWConstant.C_DB_JOURNAL_TRANSTATUS_QUERY.equals(mystatus)) {
					ret = false;
				} else {
					ret = true;
				}
			} else if (GWConstant.C_STATUSQUERY_RET_UNKNOWN.equals(retcode)) {
				GWCommon.updateJournalTransStatus(journal, GWConstant.C_DB_JOURNAL_TRANSTATUS_FAIL);
				ret = true;
			} else {
				// Any other code leaves the journal in QUERY and returns false.
				ret = false;
			}

			// The extension row uses the gateway's top-level getters rather than the items read
			// above. It is saved for every return code that reached this point.
			String issueno = retData.getIssueNo();
			String respmsg = retData.getMsgExt();
			String transdatetime = retData.getTransDateTime();
			String settamt = retData.getSettlementAmount();
			if (!UT.isFloat(settamt)) {
				settamt = "0";
			}
			String transamt = retData.getAmount();
			if (!UT.isFloat(transamt)) {
				transamt = "0";
			}

			T_JournalExInfo journalex = new T_JournalExInfo();
			journalex.setJournalId(journal.getJournalId());
			journalex.setTransType(GWConstant.C_DB_JOURNALEX_TYPE_QUERY);
			journalex.setTransDateTime(UT.getTimeStampEx());
			journalex.setTransAmount(Double.parseDouble(transamt));
			journalex.setCurrency(journal.getCurrency());
			journalex.setIssueNo(issueno);
			journalex.setSettlementDateTime(transdatetime);
			journalex.setSettlementAmount(Double.parseDouble(settamt));
			journalex.setRespMsg(respmsg);
			journalex.setRespCode(retcode);

			VoHelper.save(journalex);

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("doStatusQuery[" + seqno + "] error:" + ex.getMessage());

			// Unlike the other methods, failures propagate: a GWException is rethrown unchanged,
			// any other exception becomes GWException "E043", and no extension row is saved.
			if (ex instanceof GWException) {
				throw (GWException) ex;
			} else {
				throw new GWException("E043");
			}
		}

		return ret;
	}

	public static void main(String[] args) {
		String s = "1234567890abcdefghijklmnopqrstuvwxyz";
		System.out.println(s.substring(s.length() - 16));
	}
}
