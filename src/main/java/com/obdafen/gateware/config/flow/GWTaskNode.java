package com.obdafen.gateware.config.flow;

/**
 * 管理任务处理流程的任务节点 
 */
public class GWTaskNode extends GWNode {

	/**
	 * This single field backs both the task action and action name accessors, so setting either
	 * one changes what both getters return.
	 */
	private String actionName = null;

	private String actionHandler = null;

	/**
	 * A task node holds at most one transition; setting it again replaces the earlier one.
	 */
	private GWTransition transition = null;

	private GWEvent veOnSubmit = null;

	private GWEvent veOnCancel = null;

	private GWEvent veOnLoad = null;

	private GWEvent veOnUnLoad = null;
	
	public String getActionHandler() {
		return actionHandler;
	}

	public void setActionHandler(String actionHandler) {
		this.actionHandler = actionHandler;
	}
	
	/**
	 * This returns the same value as getActionName, since both read actionName.
	 */
	public String getTaskAction() {
		return actionName;
	}

	/**
	 * This writes the same field as setActionName, so whichever setter is called last wins.
	 */
	public void setTaskAction(String actionName) {
		this.actionName = actionName;
	}

	public GWTransition getTransition() {
		return transition;
	}

	public void setTransition(GWTransition transition) {
		this.transition = transition;
	}

	/**
	 * @return Returns the action.
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * @param action The action to set.
	 */
	public void setActionName(String action) {
		this.actionName = action;
	}

	/**
	 * @return Returns the veOnCancel.
	 */
	public GWEvent getViewEventOnCancel() {
		return veOnCancel;
	}

	/**
	 * @param veOnCancel The veOnCancel to set.
	 */
	public void setViewEventOnCancel(GWEvent veOnCancel) {
		this.veOnCancel = veOnCancel;
	}

	/**
	 * @return Returns the veOnLoad.
	 */
	public GWEvent getViewEventOnLoad() {
		return veOnLoad;
	}

	/**
	 * @param veOnLoad The veOnLoad to set.
	 */
	public void setViewEventOnLoad(GWEvent veOnLoad) {
		this.veOnLoad = veOnLoad;
	}

	/**
	 * @return Returns the veOnSubmit.
	 */
	public GWEvent getViewEventOnSubmit() {
		return veOnSubmit;
	}

	/**
	 * @param veOnSubmit The veOnSubmit to set.
	 */
	public void setViewEventOnSubmit(GWEvent veOnSubmit) {
		this.veOnSubmit = veOnSubmit;
	}

	/**
	 * @return Returns the veOnUnLoad.
	 */
	public GWEvent getViewEventOnUnLoad() {
		return veOnUnLoad;
	}

	/**
	 * @param veOnUnLoad The veOnUnLoad to set.
	 */
	public void setViewEventOnUnLoad(GWEvent veOnUnLoad) {
		this.veOnUnLoad = veOnUnLoad;
	}

}
