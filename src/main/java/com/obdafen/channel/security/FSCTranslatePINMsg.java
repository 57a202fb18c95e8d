/*
 * Builds one security-subsystem message from a shared SCMsgHeader and the PIN-translation response
 * body.
 */
package com.obdafen.channel.security;

import com.obdafen.util.msg.BaseMsg;

import org.jpos.iso.ISOException;

public class FSCTranslatePINMsg extends BaseMsg {

	public FSCTranslatePINMsg() throws ISOException{
		this.setMsgHeader(new SCMsgHeader());
		this.setMsgBody(new FSCTranslatePINMsgBody());
	}
	
}
