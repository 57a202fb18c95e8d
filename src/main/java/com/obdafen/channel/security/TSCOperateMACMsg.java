/*
 * Builds one security-subsystem message from a shared SCMsgHeader and the MAC-operation request
 * body.
 */
package com.obdafen.channel.security;

import com.obdafen.util.msg.BaseMsg;

import org.jpos.iso.ISOException;

public class TSCOperateMACMsg extends BaseMsg {

	public TSCOperateMACMsg() throws ISOException{
		this.setMsgHeader(new SCMsgHeader());
		this.setMsgBody(new TSCOperateMACMsgBody());
	}
	
}
