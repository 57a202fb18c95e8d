/*
 * Stand-in for com.epay.client.data.PayData of the payment gateway client library (no registry
 * serves it): named items of a gateway message; names are kept in upper case, as getDatas() gives
 * them back.
 */
package com.epay.client.data;

import java.util.Hashtable;

public class PayData {
	private Hashtable<String, String> datas = new Hashtable<String, String>();

	/** A null value removes the item. */
	public void addItem(String name, String value) {
		if (value == null)
			datas.remove(name.toUpperCase());
		else
			datas.put(name.toUpperCase(), value);
	}

	public String getItem(String name) {
		return datas.get(name.toUpperCase());
	}

	/** Item names (upper case) to values. */
	public Hashtable getDatas() {
		return datas;
	}

	public void setSequenceNo(String v) { addItem("SequenceNo", v); }
	public String getSequenceNo() { return getItem("SequenceNo"); }
	public void setOriSequenceNo(String v) { addItem("OriSequenceNo", v); }
	public void setTransType(String v) { addItem("TransType", v); }
	public void setMerchantId(String v) { addItem("MerchantId", v); }
	public void setInMerchantId(String v) { addItem("InMerchantId", v); }
	public void setInType(String v) { addItem("InType", v); }
	public void setIsInner(String v) { addItem("IsInner", v); }
	public void setRouteId(String v) { addItem("RouteId", v); }
	public void setRemark(String v) { addItem("Remark", v); }
	public String getRespCode() { return getItem("RespCode"); }
	public String getMsgExt() { return getItem("MsgExt"); }
	public String getPayType() { return getItem("PayType"); }
	public String getAmount() { return getItem("Amount"); }
	public String getIssueNo() { return getItem("IssueNo"); }
	public String getTransDateTime() { return getItem("TransDateTime"); }
	public String getSettlementAmount() { return getItem("SettlementAmount"); }
}
