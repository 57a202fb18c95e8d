/*
 * Stand-in for com.obdafen.epos.gw.client.data.PayData of the EPOS card service client library
 * (no registry serves it): named items of an EPOS request or reply; names are matched
 * regardless of case.
 */
package com.obdafen.epos.gw.client.data;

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

	public void setMcSequenceNo(String v) { addItem("McSequenceNo", v); }
	public void setTransType(String v) { addItem("TransType", v); }
	public void setMerchantId(String v) { addItem("MerchantId", v); }
	public void setInMerchantId(String v) { addItem("InMerchantId", v); }
	public void setTermId(String v) { addItem("TermId", v); }
	public void setEposHeader(String v) { addItem("EposHeader", v); }
	public void setESI(String v) { addItem("ESI", v); }
	public String getRespCode() { return getItem("RespCode"); }
}
