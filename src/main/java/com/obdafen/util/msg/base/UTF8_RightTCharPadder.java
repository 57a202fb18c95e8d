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
		int len = dataBytes.length;

		// The cut moves back to the start of a character, so none is split, and what is kept is
		// right-padded by the parent to maxLength bytes, like shorter data.
		if (len > maxLength)
			try{
				int cut = maxLength;
				while (cut > 0 && (dataBytes[cut] & 0xC0) == 0x80)
					cut--;
				return super.pad(new String(dataBytes, 0, cut, ENCODING), maxLength);
			}catch(UnsupportedEncodingException uee){
				throw new ISOException(uee);
			}

		return super.pad(data, maxLength);
	}
}
