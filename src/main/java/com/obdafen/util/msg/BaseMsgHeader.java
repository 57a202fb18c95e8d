package com.obdafen.util.msg;

import java.io.InputStream;

import org.jpos.iso.ISOException;
import org.jpos.iso.packager.GenericValidatingPackager;

public abstract class BaseMsgHeader extends GenericValidatingPackager {
	
	public BaseMsgHeader() throws ISOException {
		super();
	}

	public BaseMsgHeader(String fName) throws ISOException {
		super(fName); 
	}

	public BaseMsgHeader(InputStream input) throws ISOException {
		super(input);
	}

	/**
	 * Both lengths stay 0 until a subclass sets them.
	 */
	protected int msgHeaderLength = 0;
	public int getMsgHeaderLength() {
		return this.msgHeaderLength;
	}
	public abstract void setMsgHeaderLength();

	/**
	 * BaseMsg.pack() fills this through setMsgBodyLength with the packed body size, so the header
	 * must be packed after the body.
	 */
	protected int msgBodyLength = 0;
	public int getMsgBodyLength() {
		return this.msgBodyLength;
	}
	public abstract void setMsgBodyLength(int msgBodyLength) throws ISOException;

	public abstract byte[] pack() throws ISOException;
	public abstract void unpack(byte[] bytes) throws ISOException;
	
}
