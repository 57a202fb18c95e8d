/*
 * Holds one step of a flow: the request is set when the step is appended, and the response stays
 * null until ExecutionFlow.addResponseMessage fills it.
 */
package com.obdafen.gateware.service.data;

import com.obdafen.gateware.service.task.TaskMessage;

/**
 * 每一步流程中，网关的请求和响应数据
 */
public class ExecFlowData {
	private TaskMessage request = null;
	private TaskMessage response = null;
	
	public ExecFlowData(){		
	}

	public TaskMessage getRequest() {
		return this.request;
	}

	public void setRequest(TaskMessage request) {
		this.request = request;
	}

	public TaskMessage getResponse() {
		return this.response;
	}

	public void setResponse(TaskMessage response) {
		this.response = response;
	}
}
