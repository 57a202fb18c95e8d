package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;
import org.jpos.iso.Padder;

public class GBK_RightCharPadder implements Padder {

	private static final String ENCODING = "GBK";
	public static final GBK_RightCharPadder SPACE_PADDER = new GBK_RightCharPadder(' ');
	public static final GBK_RightCharPadder ZERO_PADDER = new GBK_RightCharPadder('0');
	public static final GBK_RightCharPadder BINARYZERO_PADDER = new GBK_RightCharPadder('\u0000');
	private char pad;

	public GBK_RightCharPadder(char pad) {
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
			padded.append(data);
			for (int i = maxLength - len; i > 0; i--) {
				padded.append(pad);
			}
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
		for (int i = len; i > 0; i--) {
			if (paddedByte[i - 1] != (byte) pad) {
				try {
					return new String(paddedByte, 0, i, ENCODING);
				} catch (UnsupportedEncodingException e) {
					return "";
				}
			}
		}
		return "";
	}

}
