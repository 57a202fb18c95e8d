package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;

/**
 * Right padder that truncates to maxLength bytes instead of throwing.
 */
public class UTF8_RightTCharPadder extends UTF8_RightCharPadder {

	private static final String ENCODING = "UTF-8";
	
	
	public static final UTF8_RightTCharPadder SPACE_PADDER = new UTF8_RightTCharPadder(' ');
	public static final UTF8_RightTCharPadder ZERO_PADDER = new UTF8_RightTCharPadder('0');
	public static final UTF8_RightTCharPadder BINARYZERO_PADDER = new UTF8_RightTCharPadder('\0');


	public UTF8_RightTCharPadder(char pad) {
		super(pad);
	}

	public String pad(String data, int maxLength) throws ISOException{
		byte[] dataBytes = null;
		
		try{
			dataBytes = data.getBytes(ENCODING);
		}catch(UnsupportedEncodingException uee){
			throw new ISOException(uee);
		}
		StringBuffer padded = new StringBuffer(maxLength);
		int len = dataBytes.length;

		// The cut is at a byte boundary, so a multibyte character can be split. Shorter data is
		// right-padded by the parent.
		if (len > maxLength)
			try{
				return new String(dataBytes, 0, maxLength, ENCODING);
			}catch(UnsupportedEncodingException uee){
				throw new ISOException(uee);
			}

		return super.pad(data, maxLength);
	}
}
