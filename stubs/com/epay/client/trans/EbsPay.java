/*
 * Stand-in for com.epay.client.trans.EbsPay of the payment gateway client library (no registry
 * serves it). PayTrans/convXml2PayData write a PayData as XML (one element per item, no XML
 * declaration, so the text carries no '=') and read it back. PayOthTrans stands in for the
 * gateway's server-to-server service: status query (004) and withdraw (006). As a billing
 * stand-in it has taken no money: the query finds an order unpaid unless a test marked it paid
 * with markPaid. A test may make it answer an order with another RespCode, or not at all, with answer.
 * State is kept in memory.
 */
package com.epay.client.trans;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.epay.client.data.PayData;
import com.epay.client.exception.PayException;

public class EbsPay {
	private static final String TX_QUERY = "004";
	private static final String TX_WITHDRAW = "006";
	private static final String RESP_SUCC = "0000";
	/** OriTransStatus of a status query: paid / failed (unpaid) */
	private static final String STATUS_PAID = "000";
	private static final String STATUS_UNPAID = "102";
	/** paid orders are left to the caller to cancel the debt on the host */
	private static final String PAYTYPE_REMOTE = "1";

	/** SequenceNo of a paid order to its amount */
	private static final Map<String, String> paidOrders = new ConcurrentHashMap<String, String>();
	/** SequenceNo of an order to the RespCode given for it; "" gives no answer */
	private static final Map<String, String> answers = new ConcurrentHashMap<String, String>();

	public static String PayTrans(PayData payData) throws PayException {
		Element root = DocumentHelper.createElement("PayData");
		for (Iterator it = payData.getDatas().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			root.addElement((String) e.getKey()).setText((String) e.getValue());
		}
		return root.asXML();
	}

	public static PayData convXml2PayData(String xml) throws PayException {
		if (xml == null)
			throw new PayException("no pay message");
		try {
			PayData payData = new PayData();
			for (Iterator it = DocumentHelper.parseText(xml).getRootElement().elementIterator(); it.hasNext();) {
				Element e = (Element) it.next();
				payData.addItem(e.getName(), e.getText());
			}
			return payData;
		} catch (DocumentException ex) {
			throw new PayException("bad pay message: " + ex.getMessage());
		}
	}

	/** Status query (004) or withdraw (006) of the order OriSequenceNo. */
	public static PayData PayOthTrans(PayData req) throws PayException {
		String txcode = req.getItem("TransType");
		String oriSeqNo = req.getItem("OriSequenceNo");
		if (oriSeqNo == null || !(TX_QUERY.equals(txcode) || TX_WITHDRAW.equals(txcode)))
			throw new PayException("unsupported TransType[" + txcode + "] OriSequenceNo[" + oriSeqNo + "]");
		String answer = answers.get(oriSeqNo);
		if ("".equals(answer))
			throw new PayException("no answer from the gateway for " + oriSeqNo);
		// a withdraw hands the money back, so the order is no longer paid
		String amount = TX_QUERY.equals(txcode) || answer != null ? paidOrders.get(oriSeqNo) : paidOrders.remove(oriSeqNo);
		PayData ret = new PayData();
		ret.setTransType(txcode);
		ret.setSequenceNo(req.getSequenceNo());
		ret.setOriSequenceNo(oriSeqNo);
		ret.addItem("RespCode", answer == null ? RESP_SUCC : answer);
		ret.addItem("TransDateTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		ret.addItem("Amount", amount == null ? "0" : amount);
		ret.addItem("SettlementAmount", amount == null ? "0" : amount);
		if (TX_QUERY.equals(txcode)) {
			ret.addItem("OriTransStatus", amount == null ? STATUS_UNPAID : STATUS_PAID);
			if (amount != null) {
				ret.addItem("OriRespCode", RESP_SUCC);
				ret.addItem("PayType", PAYTYPE_REMOTE);
			}
		}
		return ret;
	}

	/** Test-only: marks the order seqNo as paid with amount, as the real gateway would once a customer paid. */
	public static void markPaid(String seqNo, String amount) {
		paidOrders.put(seqNo, amount);
	}

	/** Test-only: the gateway answers the order seqNo with respCode, with no answer for "", as usual for null. */
	public static void answer(String seqNo, String respCode) {
		if (respCode == null)
			answers.remove(seqNo);
		else
			answers.put(seqNo, respCode);
	}
}
