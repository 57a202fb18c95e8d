package com.obdafen.gateware.service.data;

/**
 * Session Data, 会话数据, 用于保存流程中所有公共的通讯信息.
 * @see com.obdafen.gateware.service.ExecuteContext
 */
public class SessionData extends Parameter {
	/**
	 * One instance per ExecutionFlow, shared by all requests of that session.
	 */
	private static final long serialVersionUID = 1L;
	public SessionData(){
	}
}
