/*
 * Converts field strings to and from ISO-8859-1 bytes, one byte per character, for jPOS packagers.
 * interpret writes the bytes into the buffer at offset, and uninterpret decodes a byte range.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.Interpreter;

public class ISO88591_Interpreter implements Interpreter {

	private static final String ENCODING = "ISO-8859-1";
	public static final ISO88591_Interpreter INSTANCE = new ISO88591_Interpreter();

	public void interpret(String data, byte[] b, int offset) {
		try {
			byte[] dataByte = data.getBytes(ENCODING);
			for (int i = dataByte.length - 1; i >= 0; i--) {
				b[offset + i] = dataByte[i];
			}
		} catch (Exception e) {
		}
	}

	public String uninterpret(byte[] rawData, int offset, int length) {
		try {
			// The range is copied into a new array before decoding, so offset plus length must lie
			// within rawData.
			byte[] rawByte = new byte[length];
			for (int i = 0; i < length; i++) {
				rawByte[i] = rawData[offset + i];
			}
			return new String(rawByte, ENCODING);
		} catch (Exception e) {
		}
		return null;
	}

	public int getPackedLength(int nDataUnits) {
		return nDataUnits;
	}

}
