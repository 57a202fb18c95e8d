package com.obdafen.util.msg.base;

import com.obdafen.util.msg.util.MessageUtil;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOFieldPackager;

/**
 * Fixed-width binary integer field. The value is a decimal string on the component and getLength()
 * bytes on the wire.
 */
public class MF_LXBINARY extends ISOFieldPackager {

	public MF_LXBINARY() {}

	public MF_LXBINARY(int len, String description) {
		super(len, description);
	}

	public byte[] pack(ISOComponent c) throws ISOException {
		String s = (String)c.getValue();
		// Non-numeric or out-of-int-range text throws NumberFormatException, not ISOException.
		int value = Integer.parseInt(s);
		return MessageUtil.intToBytesArray(value, getLength());
	}

	/** 
	 * @param c - the Component to unpack
	 * @param b - binary image
	 * @param offset - starting offset within the binary image
	 * @return consumed bytes
	 */
	public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
		// Always consumes exactly getLength() bytes, and the value is stored back as a decimal
		// string.
		c.setValue(MessageUtil.bytesArrayToInt(b, offset, getLength())+"");
		return getLength();
	}

	public int getMaxPackedLength() {
		return getLength();
	}
}
