/*
 * Holds, for one named flow node, the name of its view and four optional event references: submit,
 * cancel, load and unload. Every field starts null and changes only through its setter, so callers
 * must handle null for any event that was not configured.
 */
package com.obdafen.gateware.config.flow;

/**
 * 管理各个节点的视图信息 
 */
public class GWNodeView {

	/**
	 * Plain string with no lookup or check against existing nodes.
	 */
	private String nodeName = null;

	private String viewName = null;

	/**
	 * Stays null when no submit event is set. The other three events behave the same way.
	 */
	private GWEvent eventOnSubmit = null;

	private GWEvent eventOnCancel = null;

	private GWEvent eventOnLoad = null;

	private GWEvent eventOnUnLoad = null;

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public GWEvent getEventOnCancel() {
		return eventOnCancel;
	}

	public void setEventOnCancel(GWEvent eventOnCancel) {
		this.eventOnCancel = eventOnCancel;
	}

	public GWEvent getEventOnLoad() {
		return eventOnLoad;
	}

	public void setEventOnLoad(GWEvent eventOnLoad) {
		this.eventOnLoad = eventOnLoad;
	}

	public GWEvent getEventOnSubmit() {
		return eventOnSubmit;
	}

	public void setEventOnSubmit(GWEvent eventOnSubmit) {
		this.eventOnSubmit = eventOnSubmit;
	}

	public GWEvent getEventOnUnLoad() {
		return eventOnUnLoad;
	}

	public void setEventOnUnLoad(GWEvent eventOnUnLoad) {
		this.eventOnUnLoad = eventOnUnLoad;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

}
