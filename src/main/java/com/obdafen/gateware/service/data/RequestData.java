/*
 * Holds the request fields taken from the current view form, plus a flag for the mobile channel.
 */
package com.obdafen.gateware.service.data;

/**
 * Request Data,请求数据,临时数据,只在流程执行期间才存在.
 */
public class RequestData extends Parameter {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to true until ExecuteContext.enter sets it from the message's channel.
	 */
	private boolean isMcRequest = true; // 是否为移动支付请求
	public RequestData(){
	}
	
	public void setMcRequest(boolean b){
		this.isMcRequest = b;
	}
	
	public boolean isMcRequest(){
		return isMcRequest;
	}
}
