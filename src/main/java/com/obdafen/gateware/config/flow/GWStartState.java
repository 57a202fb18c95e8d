/*
 * A start node that adds only a submit and a cancel view event to what it inherits. Both stay null
 * until their setters are called.
 */
package com.obdafen.gateware.config.flow;

/**
 * 管理任务处理流程的开始状态 
 */
public class GWStartState extends GWNode {

	private GWEvent veOnSubmit = null;

	private GWEvent veOnCancel = null;

	public GWEvent getViewEventOnSubmit() {
		return veOnSubmit;
	}

	public void setViewEventOnSubmit(GWEvent evt) {
		this.veOnSubmit = evt;
	}

	public GWEvent getViewEventOnCancel() {
		return veOnCancel;
	}

	public void setViewEventOnCancel(GWEvent evt) {
		this.veOnCancel = evt;
	}
}
