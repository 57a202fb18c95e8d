package com.obdafen.gateware.service.data;

import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.util.UT;

import java.util.LinkedList;

/**
 * Per-session record kept in ExecuteContext's global table. flowDatas holds steps in request
 * order.
 */
public class ExecutionFlow {
	private String sessionId = null;
	private String lastAccessTime = null;
	private LinkedList flowDatas = null;
	private SessionData session = null;
	
	
	public String getSessionId() {
		return this.sessionId;
	}

	public String getLastAccessTime() {
		return this.lastAccessTime;
	}

	public void updateLastAccessTime(String accessTime) {
		this.lastAccessTime = accessTime;
	}

	public SessionData getSessionData() {
		return this.session;
	}

	public ExecutionFlow(String sId, String accessTime){
		this.sessionId = sId;
		this.lastAccessTime = accessTime;
		this.session = new SessionData();
		
		this.flowDatas = new LinkedList();
	}
	
	/**
	 * 1、add the taskMessage in to flowDatas.
	 * @param taskMsg
	 * @throws GWException
	 */
	public void addRequestMessage(TaskMessage taskMsg) throws GWException {
		if (taskMsg == null){
			throw new GWException(GWErrorCode.E_EXECFLOW_EXCEPT);
		}
		ExecFlowData efdata = new ExecFlowData();
		efdata.setRequest(taskMsg);
		this.flowDatas.add(efdata);
		
		// Both add methods restamp the access time. ExecuteContext then sets it again through
		// updateLastAccessTime.
		this.lastAccessTime = UT.getNowTimestamp();
	}
	
	/**
	 * 1、 reflush the last taskMessage in flowDatas.
	 * @param taskMsg
	 * @throws GWException
	 */
	public void addResponseMessage(TaskMessage taskMsg) throws GWException {
		if (taskMsg == null){
			throw new GWException(GWErrorCode.E_EXECFLOW_EXCEPT);
		}
		// Attaches to the newest step. A second response replaces the first, and no step at all
		// throws.
		ExecFlowData efdata = (ExecFlowData)this.flowDatas.peekLast();
		if(efdata == null){
			throw new GWException(GWErrorCode.E_EXECFLOW_EXCEPT);
		}
		efdata.setResponse(taskMsg);
		
		this.lastAccessTime = UT.getNowTimestamp();
	}
	
	/**
	 * Get request message
	 * @param stepIndex the start state is 0.
	 * @return the request message.
	 */
	public TaskMessage getRequestMessage(int stepIndex){
		// Out-of-range indexes return null rather than throwing. Index 0 is the start step.
		if(stepIndex<0 || stepIndex>=this.getFlowLength()){
			return null;
		}
		ExecFlowData efdata = (ExecFlowData)this.flowDatas.get(stepIndex);
		return efdata.getRequest();
	}
	
	/**
	 * Get response message
	 * @param stepIndex the start state is 0.
	 * @return the response message.
	 */
	public TaskMessage getResponseMessage(int stepIndex){
		if(stepIndex<0 || stepIndex>=this.getFlowLength()){
			return null;
		}
		ExecFlowData efdata = (ExecFlowData)this.flowDatas.get(stepIndex);
		return efdata.getResponse();
	}
	
	/**
	 * get flow's length;
	 * @return the length of flow.
	 */
	public int getFlowLength(){
		if(this.flowDatas == null) return 0;
		return this.flowDatas.size();
	}
	
	/**
	 * The node of the newest request, or null when empty. Used for the return-order check.
	 */
	public String getLastNodeName(){
		if(this.flowDatas.size() > 0){
			ExecFlowData efdata = (ExecFlowData)this.flowDatas.getLast();
			return efdata.getRequest().getNodeName();
		}
		else
		    return null;
	}
}
