/*
 * Holds one step of a lite procedure as loaded from its XML file. It keeps the step's txcode,
 * define and desc attributes, plus three Rhino scripts compiled from the step's onenter, onleave
 * and onerror elements.
 */
package com.obdafen.gateware.lite.config;

import org.mozilla.javascript.Script;

public class GWLiteProcTran {
	private String txcode = "";
	private String txDesc = "";
	private String txDefine = "";
	/**
	 * Each event script stays null when the XML gives no text for that event. Callers must check
	 * for null before executing it.
	 */
	private Script onEnterEvent = null;
	private Script onLeaveEvent = null;
	private Script onErrorEvent = null;

	public String getTxcode() {
		return txcode;
	}

	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}

	public String getTxDefine() {
		return txDefine;
	}

	public void setTxDefine(String txDefine) {
		this.txDefine = txDefine;
	}

	public String getTxDesc() {
		return txDesc;
	}

	public void setTxDesc(String txDesc) {
		this.txDesc = txDesc;
	}

	public Script getOnEnterEvent() {
		return onEnterEvent;
	}

	public void setOnEnterEvent(Script onEnterEvent) {
		this.onEnterEvent = onEnterEvent;
	}

	public Script getOnLeaveEvent() {
		return onLeaveEvent;
	}

	public void setOnLeaveEvent(Script onLeaveEvent) {
		this.onLeaveEvent = onLeaveEvent;
	}

	public Script getOnErrorEvent() {
		return onErrorEvent;
	}

	public void setOnErrorEvent(Script onErrorEvent) {
		this.onErrorEvent = onErrorEvent;
	}
}
