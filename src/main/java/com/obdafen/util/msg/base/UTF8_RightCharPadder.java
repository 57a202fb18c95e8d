/*
 * Right-pads UTF-8 text with one fixed character to a byte length, and strips trailing pad bytes
 * back off. Shared instances cover space, '0' and binary zero.
 */
package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;
import org.jpos.iso.Padder;

public class UTF8_RightCharPadder implements Padder {

	private static final String ENCODING = "UTF-8";
	
	public static final UTF8_RightCharPadder SPACE_PADDER = new UTF8_RightCharPadder(' ');
	public static final UTF8_RightCharPadder ZERO_PADDER = new UTF8_RightCharPadder('0');
	public static final UTF8_RightCharPadder BINARYZERO_PADDER = new UTF8_RightCharPadder('\0');

	private char pad;

	public UTF8_RightCharPadder(char pad) {
		this.pad = pad;
	}
	
	/**
	 * @param data - to be justified
	 * @param maxLength
	 * @return String of maxLenght with original data balanced with pad char
	 * at right
	 */
	public String pad(String data, int maxLength) throws ISOException {
		StringBuffer padded = new StringBuffer(maxLength);
		int len = 0;
		try{
			len = data.getBytes(ENCODING).length;
		}catch(UnsupportedEncodingException uee){
			throw new ISOException(uee);
		}
		if (len > maxLength)
			throw new ISOException("Data is too long. Max = " + maxLength);

		padded.append(data);
		// Padding counts bytes, not characters: "é" (two bytes) with maxLength 4 and pad '0'
		// becomes "é00", four bytes but three characters. Data over maxLength bytes throws before
		// this point.
		for (int i=maxLength-len; i>0; i--)
			padded.append(pad);
		return padded.toString();
	}

	/**
	 * @param paddedData
	 * @return original String
	 */
	public String unpad(String paddedData) {
		byte[] paddedByte = null;
		try{
			paddedByte = paddedData.getBytes(ENCODING);
		}catch(UnsupportedEncodingException uee){
			return "";
		}
		int len = paddedByte.length;

		// With the shared ASCII pad characters, a pad byte never equals a byte of a multibyte
		// character, so the cut falls between characters. Input made only of pad gives "".
		for (int i=len; i>0; i--) {
			if (paddedByte [i-1] != (byte) pad)
				try{
					return new String(paddedByte, 0, i, ENCODING);
				}catch(UnsupportedEncodingException uee){
					return "";
				}
		}
		return "";
	}
}
