/*
 * Builds one security-subsystem message from a shared SCMsgHeader and the MAC-operation response
 * body.
 */
package com.obdafen.channel.security;

import com.obdafen.util.msg.BaseMsg;

import org.jpos.iso.ISOException;

public class FSCOperateMACMsg extends BaseMsg {

	public FSCOperateMACMsg() throws ISOException{
		this.setMsgHeader(new SCMsgHeader());
		this.setMsgBody(new FSCOperateMACMsgBody());
	}
	
}
