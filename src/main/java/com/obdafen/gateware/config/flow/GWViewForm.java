/*
 * Holds one form definition: transaction code, name, channel, description, up to five compiled
 * Rhino scripts, and an ordered list of GWFormControl entries. Controls are appended with
 * addControl and found by id with getControl, which walks them in insertion order. GWViewList
 * builds its key from the transaction code, name and channel when the form is added, so those
 * three must be set before registering.
 */
package com.obdafen.gateware.config.flow;

import java.util.Vector;

import org.mozilla.javascript.Script;

public class GWViewForm {

	private String txcode = null;

	private String name = null;

	private String channel = null;

	private String desc = null;

	private Script scriptOnLoad = null;
	
	private Script scriptOnUnLoad = null;

	private Script scriptOnSubmit = null;
	
	private Script scriptOnCancel = null;
	
	private Script scriptOnError = null;

	/**
	 * Created in the constructor and never replaced. getControlList returns this same Vector, so
	 * changes made through it also affect getControl.
	 */
	private Vector controls = null;
	
	/**
	 * @return Returns the txcode.
	 */
	public String getTxCode() {
		return txcode;
	}

	/**
	 * @param txcode
	 *            The txcode to set.
	 */
	public void setTxCode(String txcode) {
		this.txcode = txcode;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GWViewForm() {
		this.controls = new Vector();
	}

	public Script getScriptOnError() {
		return scriptOnError;
	}

	public void setScriptOnError(Script scriptOnError) {
		this.scriptOnError = scriptOnError;
	}

	public Script getScriptOnLoad() {
		return scriptOnLoad;
	}

	public void setScriptOnLoad(Script scriptOnLoad) {
		this.scriptOnLoad = scriptOnLoad;
	}

	public Script getScriptOnSubmit() {
		return scriptOnSubmit;
	}

	public void setScriptOnSubmit(Script scriptOnSubmit) {
		this.scriptOnSubmit = scriptOnSubmit;
	}

	public Script getScriptOnUnLoad() {
		return scriptOnUnLoad;
	}

	public void setScriptOnUnLoad(Script scriptOnUnLoad) {
		this.scriptOnUnLoad = scriptOnUnLoad;
	}

	public void addControl(GWFormControl ctrl) {
		this.controls.add(ctrl);
	}

	public Vector getControlList() {
		return this.controls;
	}

	public GWFormControl getControl(String id) {
		if (this.controls == null || id == null) {
			return null;
		} else {
			for (int i = 0; i < this.controls.size(); i++) {
				GWFormControl control = (GWFormControl) controls
						.elementAt(i);
				// Because equals is called on id, a control whose own id is null is simply
				// skipped. When ids repeat, the first match wins.
				if (id.equals(control.getControlId())) {
					return control;
				}
			}
		}
		return null;
	}

	public Script getScriptOnCancel() {
		return scriptOnCancel;
	}

	public void setScriptOnCancel(Script scriptOnCancel) {
		this.scriptOnCancel = scriptOnCancel;
	}

	

}
