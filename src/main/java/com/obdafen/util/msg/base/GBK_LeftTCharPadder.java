package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;

public class GBK_LeftTCharPadder extends GBK_LeftCharPadder {

	private static final String ENCODING = "GBK";
	public static final GBK_LeftTCharPadder SPACE_PADDER = new GBK_LeftTCharPadder(' ');
	public static final GBK_LeftTCharPadder ZERO_PADDER = new GBK_LeftTCharPadder('0');
	public static final GBK_LeftTCharPadder BINARYZERO_PADDER = new GBK_LeftTCharPadder('\u0000');

	public GBK_LeftTCharPadder(char pad) {
		super(pad);
	}

	public String pad(String data, int maxLength) throws ISOException {
		byte[] dataBytes = null;
		try {
			dataBytes = data.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new ISOException(e);
		}
		int len = dataBytes.length;
		if (len > maxLength) {
			try {
				return new String(dataBytes, 0, maxLength, ENCODING);
			} catch (UnsupportedEncodingException e) {
				throw new ISOException(e);
			}
		} else {
			return super.pad(data, maxLength);
		}
	}

}
