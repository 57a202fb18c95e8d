/*
 * Holds one event definition: a type, an action name, an action handler with its type, and the
 * GWTransition to follow. hasAction is true only when a non-empty handler has been set.
 */
package com.obdafen.gateware.config.flow;

/**
 * 定义视界之间、视界与表间、表间之间的事件
 *
 */
public class GWEvent {
	private String type = null; // 事件类型
	private String actionName = null; // 事件动作名
	private String actionHandler = null; //事件处理句柄
	private String actionType = null; // 事件处理句柄类型
	private GWTransition transition = null; //事件转换
	public GWEvent() {}
	
	public boolean hasAction() {
		if (this.actionHandler == null || "".equals(this.actionHandler)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	// 事件处理动作执行对象 
	public String getActionHandler() {
		return actionHandler;
	}
	/**
	 * A null or empty argument leaves the current handler unchanged, so this setter cannot make
	 * hasAction false again.
	 */
	public void setActionHandler(String actionhandler) {
		if(actionhandler != null && !"".equals(actionhandler))
			this.actionHandler = actionhandler;
	}
	// 事件处理动作名
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		if(actionName != null && !"".equals(actionName))
			this.actionName = actionName;
	}
	// 事件转换 	
	public GWTransition getTransition() {
		return transition;
	}
	public void setTransition(GWTransition transition) {
		this.transition = transition;
	}
	// 事件类型
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
