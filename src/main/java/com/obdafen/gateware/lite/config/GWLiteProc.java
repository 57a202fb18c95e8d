/*
 * Holds one configured lite procedure. Its txcode and mccode pair is the procedure's key in
 * GWLiteProcs, and it keeps an ordered list of GWLiteProcTran steps, which LiteCfgLoader adds in
 * file order.
 */
package com.obdafen.gateware.lite.config;

import java.util.LinkedList;

public class GWLiteProc {
	private String txcode = "";
	private String mccode = "";

	private LinkedList tranlist = new LinkedList();

	public String getTxcode() {
		return txcode;
	}

	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}

	public String getMccode() {
		return mccode;
	}

	public void setMccode(String mccode) {
		this.mccode = mccode;
	}

	public void addTran(GWLiteProcTran tran) {
		tranlist.add(tran);
	}

	public int getTranSize() {
		return tranlist.size();
	}

	/**
	 * An out-of-range index returns null instead of throwing, so callers can walk past the end and
	 * test for null.
	 */
	public GWLiteProcTran getTranByIndex(int index) {
		if (index >= 0 && index < tranlist.size())
			return (GWLiteProcTran) tranlist.get(index);
		else
			return null;
	}

	public void clear() {
		tranlist.clear();
	}
}
