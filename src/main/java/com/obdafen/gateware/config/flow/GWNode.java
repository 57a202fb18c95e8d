/*
 * Base node of a transaction flow: it holds a transaction code, name, description, target view
 * name, the Rhino scripts for entering and leaving, and an ordered list of predecessor node names.
 * GWDecision, GWEndState and GWErrorState extend it. The predecessor list is created on the first
 * addPrevNode. Until then the size is zero, isPrevNode answers false, and the getters return "".
 */
package com.obdafen.gateware.config.flow;

import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Script;

/**
 * The Node of <CODE>GWLogic</CODE>.
 * <BR>
 * The GWNode has fellows:
 * <BR>--String name 用于标识node的名称
 * <BR>--scriptOnEnter
 * <BR>--scriptOnLeave
 *
 */
public class GWNode {	

	/**
	 * Used only by addPrevNode for debug output.
	 */
	private static Logger logger = Logger.getLogger("GWNode");

	
	//交易code名称
	private String txcode = null;
	// 名称
	private String name = null;	
	// 名称说明
	private String desc = null;
	// 要传递到的目标结点名称
	private String viewName = null;
	// 前趋定义
	private LinkedList prevNodes = null;
	// 进入结点时调用的程式
	protected Script scriptOnEnter = null;
	// 离开结点时调用的程式
	protected Script scriptOnLeave = null;		
	public GWNode() {
	}
	public String getTxCode(){
		return txcode;
	}
	public void setTxCode(String txcode){
		this.txcode = txcode;
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	// 取得结点名称
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	/*-----------------------------------------------------
			Scripts 的 Get/Set 存取步驟
	-----------------------------------------------------*/
 
	public Script getScriptOnEnter() {
		return scriptOnEnter;
	}

	public void setScriptOnEnter(Script scriptOnEnter) {
		this.scriptOnEnter = scriptOnEnter;
	}
  
	public Script getScriptOnLeave() {
		return scriptOnLeave;
	}

	public void setScriptOnLeave(Script scriptOnLeave) {
		this.scriptOnLeave = scriptOnLeave;
	} 

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
	/**
	 * 添加前趋结点名称
	 * @param nodeName
	 */
	public void addPrevNode(String nodeName) {
		if (this.prevNodes == null) {
			this.prevNodes = new LinkedList();
		}
		// Duplicates are kept, and names stay in the order they were added.
		this.prevNodes.add(nodeName);

		logger.debug("结点["+this.name+"], 前趋结点["+nodeName+"]");
	}
	/**
	 * 判断结点是否存在前趋结点列表中
	 * @param nodeName 结点名
	 * @return boolean true 存在，false 不存在
	 * 
	 */
	public boolean isPrevNode(String nodeName) {
		if (this.prevNodes != null) {
			// LinkedList.indexOf compares with equals, so matching is case-sensitive.
			if (this.prevNodes.indexOf(nodeName) > -1) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
	/**
	 * 取得前趋结点数目
	 * @return int 前趋结点数目
	 */
	public int getPrevNodeSize() {
		if (this.prevNodes == null) {
			return 0;
		}
		else {
			return this.prevNodes.size();
		}
	} 

	// 按序号取前趋结点名称，越界时返回空串
	public String getPrevNode(int index) {
		if (this.prevNodes != null && index >= 0 && index < prevNodes.size()) {
			return (String)this.prevNodes.get(index);
		}
		return "";
	}

	/**
	 * Returns the most recently added name. The list exists only after an add and nothing removes
	 * from it, so getLast never meets an empty list.
	 */
	public String getLastPrevNode() {
		if (this.prevNodes != null) {
			return (String)this.prevNodes.getLast();
		}
		return "";
	}
	
}
