/*
 * Pairs an optional header with a required body and packs or unpacks them as one message. pack
 * builds the body first, so its byte count can be stored in the header before the header is
 * packed. Unpacking is split into a header call and a body call, so the caller supplies the bytes
 * for each part. getField looks a name up in the body's getters first, then in the header's.
 */
package com.obdafen.util.msg;

import com.obdafen.util.BeanUtil;

import java.io.Serializable;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;

public abstract class BaseMsg implements Serializable, Msg {

	private static final long serialVersionUID = 1487658839102599L;

	protected BaseMsgHeader msgHeader;

	protected BaseMsgBody msgBody;

	public BaseMsg() throws ISOException {
	}

	public boolean hasMsgHeader() {
		return msgHeader != null;
	}
	
	public int getMsgHeaderLength() {
		// A message without a header counts zero header bytes.
		return msgHeader == null ? 0 : msgHeader.getMsgHeaderLength();
	}

	public BaseMsgHeader getMsgHeader() {
		return msgHeader;
	}

	public BaseMsgBody getMsgBody() {
		return msgBody;
	}

	public void setMsgHeader(BaseMsgHeader msgHeader) {
		this.msgHeader = msgHeader;
	}

	public void setMsgBody(BaseMsgBody msgBody) {
		this.msgBody = msgBody;
	}

	public byte[] pack() throws ISOException {
		if (this.msgBody == null) {
			throw new ISOException("msg body is null");
		}
		if (this.hasMsgHeader()) {
			byte[] msgBodyBytes = this.msgBody.pack();
			// This must come before msgHeader.pack(): a 120-byte body gives the header 120 before
			// the header's own bytes are built and placed in front.
			this.msgHeader.setMsgBodyLength(msgBodyBytes.length);
			return ISOUtil.concat(this.msgHeader.pack(), msgBodyBytes);
		} else {
			return this.msgBody.pack();
		}
	}

	public void unpackMsgHeader(byte[] bytes) throws ISOException {
		// The header has to be set before unpacking, because this method only fills an existing
		// header and never creates one.
		if (msgHeader == null) {
			throw new ISOException("msg header is null");
		}
		msgHeader.unpack(bytes);
	}

	public void unpackMsgBody(byte[] bytes) throws ISOException {
		if (msgBody == null) {
			throw new ISOException("msg body is null");
		}
		msgBody.unpack(bytes);
	}

	/**
	 * 先尝试从MsgBody里取数据，再尝试从MsgHeader里取数据
	 */
	public Object getField(String fieldName) {
		Object value = null;
		if (msgBody != null) {
			value = BeanUtil.callGetter(msgBody, fieldName);
		}
		// A body getter that returns null, not just a missing body, falls through to the header.
		if (value == null && msgHeader != null) {
			value = BeanUtil.callGetter(msgHeader, fieldName);
		}
		return value;
	}

}
