/*
 * Left-pads UTF-8 text to a byte length with one fixed character, and strips leading pad bytes
 * back off. Shared instances cover space, '0' and binary zero.
 */
package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;
import org.jpos.iso.Padder;

public class UTF8_LeftCharPadder implements Padder {

	private static final String ENCODING = "UTF-8";
	
	public static final UTF8_LeftCharPadder SPACE_PADDER = new UTF8_LeftCharPadder(' ');
	public static final UTF8_LeftCharPadder ZERO_PADDER = new UTF8_LeftCharPadder('0');
	public static final UTF8_LeftCharPadder BINARYZERO_PADDER = new UTF8_LeftCharPadder('\0');

	private char pad;

	public UTF8_LeftCharPadder(char pad) {
		this.pad = pad;
	}
	
	/**
	 * @param data - to be justified
	 * @param max - maxLength
	 * @return String of maxLenght with original data balanced with pad char
	 * at left
	 */
	public String pad(String data, int max) throws ISOException {
		StringBuffer padded = new StringBuffer(max);
		int len = 0;
		try{
			len = data.getBytes(ENCODING).length;
		}catch(UnsupportedEncodingException uee){
			throw new ISOException(uee);
		}
		if (len > max)
			throw new ISOException("Data is too long. Max = " + max);

		// The pad count is max minus the UTF-8 byte length, so the result fills max bytes, not
		// characters. For example, "é" is two bytes, so with max 4 and pad '0' it becomes "00é".
		for (int i=max-len; i>0; i--)
			padded.append(pad);
		padded.append(data);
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

		for (int i=0; i<len; i++) {
			if (paddedByte[i] != (byte) pad)
				try{
					return new String(paddedByte, i, len-i, ENCODING);
				}catch(UnsupportedEncodingException uee){
					return "";
				}
		}
		// Reached only when every byte is pad or the input is empty. A zero padder then returns
		// "0", so "0000" reads back as a number.
		if('0'==pad){
			return "0";
		}
		return "";
	}
}
