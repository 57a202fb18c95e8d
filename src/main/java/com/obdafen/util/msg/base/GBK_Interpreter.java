/*
 * Converts field strings to and from GBK bytes for jPOS packagers. interpret copies the encoded
 * bytes into the target buffer starting at offset, and uninterpret decodes a byte range.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.Interpreter;

public class GBK_Interpreter implements Interpreter {

	private static final String ENCODING = "GBK";
	public static final GBK_Interpreter INSTANCE = new GBK_Interpreter();

	public void interpret(String data, byte[] b, int offset) {
		try {
			byte[] dataByte = data.getBytes(ENCODING);
			// The target buffer must have room for every encoded byte from offset onward.
			for (int i = dataByte.length - 1; i >= 0; i--) {
				b[offset + i] = dataByte[i];
			}
		} catch (Exception e) {
		}
	}

	public String uninterpret(byte[] rawData, int offset, int length) {
		try {
			byte[] rawByte = new byte[length];
			for (int i = 0; i < length; i++) {
				rawByte[i] = rawData[offset + i];
			}
			return new String(rawByte, ENCODING);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The packed length equals the unit count passed in, one byte per unit.
	 */
	public int getPackedLength(int nDataUnits) {
		return nDataUnits;
	}

}
