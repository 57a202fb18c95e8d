package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;

/**
 * Pad the data at right, if the length of data less than the max length. If length of data is bigger than
 * the maximum length, then cut the data regarding the maximum length.
 *
 */
public class ISO88591_RightTCharPadder extends ISO88591_RightCharPadder {

	/**
	 * Right padder that truncates instead of throwing when the data is longer than maxLength.
	 */
	private static final String ENCODING = "ISO-8859-1";
	
	
	public static final ISO88591_RightTCharPadder SPACE_PADDER = new ISO88591_RightTCharPadder(' ');
	public static final ISO88591_RightTCharPadder ZERO_PADDER = new ISO88591_RightTCharPadder('0');
	public static final ISO88591_RightTCharPadder BINARYZERO_PADDER = new ISO88591_RightTCharPadder('\0');


	public ISO88591_RightTCharPadder(char pad) {
		super(pad);
	}

  /**
   * Pad the data if needed
	 * @param data - to be justified
	 * @param maxLength
	 */
	public String pad(String data, int maxLength) throws ISOException{
		byte[] dataBytes = null;
		
		try{
			dataBytes = data.getBytes(ENCODING);
		}catch(UnsupportedEncodingException uee){
			throw new ISOException(uee);
		}
		int len = dataBytes.length;

		// The data is cut to maxLength bytes. For example, "ABCDEF" with maxLength 4 gives "ABCD".
		// Shorter data falls through to the parent, which pads on the right.
		if (len > maxLength)
			try{
				return new String(dataBytes, 0, maxLength, ENCODING);
			}catch(UnsupportedEncodingException uee){
				throw new ISOException(uee);
			}

		return super.pad(data, maxLength);
	}
}
