/*
 * Builds one security-subsystem message from a shared SCMsgHeader and the fetch-work-key request
 * body.
 */
package com.obdafen.channel.security;

import com.obdafen.util.msg.BaseMsg;

import org.jpos.iso.ISOException;

public class TSCFetchWorkKeyMsg extends BaseMsg {

	public TSCFetchWorkKeyMsg() throws ISOException{
		this.setMsgHeader(new SCMsgHeader());
		this.setMsgBody(new TSCFetchWorkKeyMsgBody());
	}
	
}
