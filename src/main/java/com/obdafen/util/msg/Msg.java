/*
 * Contract for a message made of an optional header and a body: access to both parts, packing to
 * bytes, separate header and body unpacking, and field lookup by name.
 */
package com.obdafen.util.msg;

import org.jpos.iso.ISOException;

public interface Msg { 

	public boolean hasMsgHeader();
	public int getMsgHeaderLength();

	public BaseMsgHeader getMsgHeader(); 
	public BaseMsgBody getMsgBody();

	public void setMsgHeader(BaseMsgHeader header);
	public void setMsgBody(BaseMsgBody body);

	public byte[] pack() throws ISOException;
	public void unpackMsgHeader(byte[] bytes) throws ISOException;
	public void unpackMsgBody(byte[] bytes) throws ISOException;

	public Object getField(String fieldName);

}
