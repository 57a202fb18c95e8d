package com.obdafen.util.msg;

import java.io.InputStream;

import org.jpos.iso.ISOBitMapPackager;
import org.jpos.iso.ISOException;
import org.jpos.iso.packager.GenericValidatingPackager;

public abstract class BaseMsgHeader extends GenericValidatingPackager {

	// jPOS 2.1.9 reads the packager XML with the SAX driver named by sax.parser (default: crimson)
	static { System.setProperty("sax.parser", System.getProperty("sax.parser", "org.apache.xerces.parsers.SAXParser")); }

	// GenericValidatingPackager loses emitBitmap="false" (its field initializer runs after the XML is
	// read): a bitmap is packed only where the layout defines one, as in ISOBasePackager
	@Override
	protected boolean emitBitMap() {
		return fld.length > 1 && fld[1] instanceof ISOBitMapPackager;
	}

	// ISOBasePackager unpacks field 0 before its field loop, so the loop must not start at 0 again
	// (it does when the header has that one field)
	@Override
	protected int getFirstField() {
		return Math.max(1, super.getFirstField());
	}
	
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
