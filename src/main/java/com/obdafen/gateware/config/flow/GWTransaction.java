/*
 * Describes one transaction's processing flow: its name, codes, reversal flags, script file name,
 * the start, end and error states, and a map of task nodes looked up by name. Nodes are registered
 * with addNode and fetched with getNode. The three special states live in their own fields and are
 * not counted by getTaskNodeSize unless they are also added as nodes. Setters accept any value and
 * do no checks between fields.
 */
package com.obdafen.gateware.config.flow;

import java.util.HashMap;

/**
 * 管理交易的处理流程，包括各个步骤的信息
 */
public class GWTransaction {
	
	private String name = "";
	
	private String txcode = "";
	
	private String merchantId = "";
	
	private boolean cancelDebtType = false;
	
	private boolean reverseType = false;
	
	private boolean isCDTimeoutRetSucc = false;
	
	/**
	 * Holds the literal NoRvs until setCdReverseType replaces it; any string is accepted.
	 */
	private String cdReverseType = "NoRvs";
	
	private String logicfile = "";
	
	private GWStartState startState = null;
	
	private GWEndState endState = null;
	
	private GWErrorState errorState = null;
	
	/**
	 * Raw HashMap from node name to GWNode. It is created in the constructor, so addNode works on
	 * a new instance straight away.
	 */
	private HashMap tasksMap = null;

	public GWTransaction(){
		this.tasksMap = new HashMap();
	}
	
	/**
	 * @return Returns the merchantId.
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * @param merchantId The merchantId to set.
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the txcode.
	 */
	public String getTxcode() {
		return txcode;
	}

	/**
	 * @param txcode The txcode to set.
	 */
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}

	public GWEndState getEndState() {
		return endState;
	}

	public void setEndState(GWEndState endState) {
		this.endState = endState;
	}

	public GWErrorState getErrorState() {
		return errorState;
	}

	public void setErrorState(GWErrorState errorState) {
		this.errorState = errorState;
	}

	public GWStartState getStartState() {
		return startState;
	}

	public void setStartState(GWStartState startState) {
		this.startState = startState;
	}

	public void addNode(GWNode node) {
		// Keyed by node.getName(), so adding a second node with the same name replaces the first,
		// and getTaskNodeSize still counts one.
		this.tasksMap.put(node.getName(),node);
	}
	
	public GWNode getNode(String nodeName) {
		// Returns null for an unknown name. The cast relies on addNode being the only way values
		// enter the map.
		return (GWNode)this.tasksMap.get(nodeName);
	}
	
	public int getTaskNodeSize() {
		if (this.tasksMap != null) {
			return this.tasksMap.size();
		}
		else {
			return 0;
		}
		
	}
	
	/**
	 * 判断是否需要线上冲正
	 */
	public boolean isOnlineCancelDebt(){
		return this.cancelDebtType;
	}
	public void setCancelDebtType(boolean type){
		this.cancelDebtType = type;
	}
	
	public boolean needReverse(){
		return this.reverseType;
	}
	
	public void setReverseType(boolean type){
		this.reverseType = type;
	}
	
	/**
	 *	取冲正的类型，默认为NoRvs
	 */
	public String getCdReverseType(){
		return cdReverseType;
	}
	
	/**
	 *	设置冲正的类型
	 * @param cdReverseType
	 */
	public void setCdReverseType(String cdReverseType) {
		this.cdReverseType = cdReverseType;
	}
	
	public boolean isCDTimeoutRetSucc(){
		return this.isCDTimeoutRetSucc;
	}
	
	public void setCDTimeoutRetSucc(boolean isCDTimeoutRetSucc){
		this.isCDTimeoutRetSucc = isCDTimeoutRetSucc;
	}
	
	public String getLogicFile() {
		return logicfile;
	}

	public void setLogicFile(String logicfile) {
		this.logicfile = logicfile;
	}	
}
