/*
 * Assembles the PIN-translation request by pairing a fresh SCMsgHeader with a fresh PIN body.
 */
package com.obdafen.channel.security;

import com.obdafen.util.msg.BaseMsg;

import org.jpos.iso.ISOException;

public class TSCTranslatePINMsg extends BaseMsg {

	public TSCTranslatePINMsg() throws ISOException {
		/* 向安全子系统请求的消息头 */
		super.setMsgHeader(new SCMsgHeader());
		
		/* 向安全子系统请求的消息体 */
		super.setMsgBody(new TSCTranslatePINMsgBody());
	}
}
