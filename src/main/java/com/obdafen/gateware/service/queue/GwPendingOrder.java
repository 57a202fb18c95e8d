/*
 * Holds one order in flight between the queues: its sequence number, timestamp, HTTP task, request
 * and response task messages, journal record and a count of processing attempts. Two orders are
 * equal when their sequence numbers match, which GwWaitingOrderQueue relies on when it removes an
 * order from its vector.
 */
package com.obdafen.gateware.service.queue;

import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;

public class GwPendingOrder {

	private String seqNo = null ;	
	private String timestamp = null ;
	
	private HttpTaskImpl httpTask = null;
	private TaskMessage requestTaskMsg = null ;	
	private TaskMessage responseTaskMsg = null ;
	
	private T_JournalInfo journal = null ;
	
	/**
	 * Starts at 0 and grows by one per incrementProcessCount call, so three calls give 3;
	 * setProcessCount can set it directly.
	 */
	private int processCount = 0 ;
	
	public HttpTaskImpl getHttpTask() {
		return httpTask;
	}

	public void setHttpTask(HttpTaskImpl httpTask) {
		this.httpTask = httpTask;
	}

	public void incrementProcessCount(){
		processCount += 1 ;
	}
	
	public int getProcessCount() {
		return processCount;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	public T_JournalInfo getJournal() {
		return journal;
	}

	public void setJournal(T_JournalInfo journal) {
		this.journal = journal;
	}

	public String getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public TaskMessage getRequestTaskMsg() {
		return requestTaskMsg;
	}
	
	public void setRequestTaskMsg(TaskMessage requestTaskMsg) {
		this.requestTaskMsg = requestTaskMsg;
	}
	
	
	public TaskMessage getResponseTaskMsg() {
		return responseTaskMsg;
	}

	public void setResponseTaskMsg(TaskMessage responseTaskMsg) {
		this.responseTaskMsg = responseTaskMsg;
	}
	
	/**
	 * Drops the references held by the order; timestamp and processCount keep their values.
	 */
	public void free(){
		seqNo = null ;
		requestTaskMsg=null ;
		responseTaskMsg=null ;
		httpTask=null ;			
		journal = null ;		
	}
	
	/**
	 * Only seqNo takes part in the comparison.
	 */
	public boolean equals(Object other) {
		if(other instanceof GwPendingOrder){
			if(((GwPendingOrder)other).seqNo.equals(this.seqNo))
				return true ;
			return false ;
		}
		return false ;
	}

	@Override
	public String toString() {		
		 return "GwPendingOrder: seqNo="+seqNo ;
	}
	
	
	
}
