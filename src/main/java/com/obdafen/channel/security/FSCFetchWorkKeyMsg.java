/*
 * Builds one security-subsystem message from a shared SCMsgHeader and the fetch-work-key response
 * body.
 */
package com.obdafen.channel.security;

import com.obdafen.util.msg.BaseMsg;

import org.jpos.iso.ISOException;

public class FSCFetchWorkKeyMsg extends BaseMsg {

	public FSCFetchWorkKeyMsg() throws ISOException{
		this.setMsgHeader(new SCMsgHeader());
		this.setMsgBody(new FSCFetchWorkKeyMsgBody());
	}
	
}
