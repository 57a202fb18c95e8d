package com.obdafen.gateware.config.flow;

import java.util.HashMap;

import org.mozilla.javascript.Script;

/**
 * The decision Node
 * of <CODE>GWLogic</CODE>.
 * <BR>
 * The GWDecision has fellows:
 * <BR>--scriptOnEnter
 * <BR>--scriptOnLeave
 * <BR>--scriptOnDecision
 * <BR>--HashMap transitionsMap<BR>
 *
 */
 
public class GWDecision extends GWNode {
	private Script scriptOnDecision = null;
	private HashMap transitionsMap = null;
	
	public Script getScriptOnDecision() {
		return scriptOnDecision;
	}

	public void setScriptOnDecision(Script scriptOnDecision) {
		this.scriptOnDecision = scriptOnDecision;
	} 

	public GWDecision() {}
	
	/**
	 * 添加从本结点流出的<CODE>GWTransition</CODE> <CODE>Transition</CODE>
	 * A Node may have more than one leave-transition.<BR>
	 * <CODE>Transition</CODE>: The GWTransition's name.<BR>
	 * 
	 */
	public void addTransition(GWTransition t) {
		if (transitionsMap == null) {
			transitionsMap = new HashMap();
		}
		// Transition names are unique per node; a later transition with the same name replaces the
		// earlier one.
		transitionsMap.put(t.getName(), t);	// 如果有相同的Transition名称则新Transition覆盖旧Transition.
	}
	//获取指定名称（Transition）的转移对象
	public GWTransition getTransition(String name) {
		// Throws NullPointerException if no transition was ever added.
		return (GWTransition) transitionsMap.get(name);
	}

}
