/*
 * Holds one client's access-control entry: a listener, a port string and a description, plus
 * merchant transaction rules keyed by transaction code and merchant code joined with a comma.
 */
package com.obdafen.gateware.config.acl;

import java.util.Hashtable;

public class ClientACL {

	private String listener = "";
	private String port = "";
	private String desc = "";
	private Hashtable htMcinfo = new Hashtable();

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getListener() {
		return listener;
	}

	public void setListener(String listener) {
		this.listener = listener;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * A later rule with the same code pair replaces the earlier one.
	 */
	public void addMcInfo(MerchantTxInfo mti) {
		htMcinfo.put(mti.getTxcode() + "," + mti.getMccode(), mti);
	}

	public MerchantTxInfo getMcInfo(String txcode, String mccode) {
		return (MerchantTxInfo) htMcinfo.get(txcode + "," + mccode);
	}
}
