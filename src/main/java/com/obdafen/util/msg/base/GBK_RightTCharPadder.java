package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;

public class GBK_RightTCharPadder extends GBK_RightCharPadder {

	private static final String ENCODING = "GBK";
	public static final GBK_RightTCharPadder SPACE_PADDER = new GBK_RightTCharPadder(' ');
	public static final GBK_RightTCharPadder ZERO_PADDER = new GBK_RightTCharPadder('0');
	public static final GBK_RightTCharPadder BINARYZERO_PADDER = new GBK_RightTCharPadder('\u0000');

	public GBK_RightTCharPadder(char pad) {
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
