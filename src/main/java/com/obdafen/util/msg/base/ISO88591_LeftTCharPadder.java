package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;

public class ISO88591_LeftTCharPadder extends ISO88591_LeftCharPadder {

	private static final String ENCODING = "ISO-8859-1";
	public static final ISO88591_LeftTCharPadder SPACE_PADDER = new ISO88591_LeftTCharPadder(' ');
	public static final ISO88591_LeftTCharPadder ZERO_PADDER = new ISO88591_LeftTCharPadder('0');
	public static final ISO88591_LeftTCharPadder BINARYZERO_PADDER = new ISO88591_LeftTCharPadder('\u0000');

	public ISO88591_LeftTCharPadder(char pad) {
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
