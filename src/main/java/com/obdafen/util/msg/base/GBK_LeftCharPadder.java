package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;
import org.jpos.iso.Padder;

public class GBK_LeftCharPadder implements Padder {

	private static final String ENCODING = "GBK";
	public static final GBK_LeftCharPadder SPACE_PADDER = new GBK_LeftCharPadder(' ');
	public static final GBK_LeftCharPadder ZERO_PADDER = new GBK_LeftCharPadder('0');
	public static final GBK_LeftCharPadder BINARYZERO_PADDER = new GBK_LeftCharPadder('\u0000');
	private char pad;

	public GBK_LeftCharPadder(char pad) {
		this.pad = pad;
	}

	public String pad(String data, int maxLength) throws ISOException {
		StringBuffer padded = new StringBuffer(maxLength);
		int len = 0;
		try {
			len = data.getBytes(ENCODING).length;
		} catch (UnsupportedEncodingException e) {
			throw new ISOException(e);
		}
		if (len > maxLength) {
			throw new ISOException("Data is too long. Max = " + maxLength);
		} else {
			for (int i = maxLength - len; i > 0; i--) {
				padded.append(pad);
			}
			padded.append(data);
			return padded.toString();
		}
	}

	public String unpad(String paddedData) {
		byte[] paddedByte = null;
		try {
			paddedByte = paddedData.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		int len = paddedByte.length;
		for (int i = 0; i < len; i++) {
			if (paddedByte[i] != (byte) pad) {
				try {
					return new String(paddedByte, i, len - i, ENCODING);
				} catch (UnsupportedEncodingException e) {
					return "";
				}
			}
		}
		if ('0' == pad) {
			return "0";
		}
		return "";
	}

}
