package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOException;

/**
 * Left padder that truncates instead of throwing when the data is too long.
 */
public class UTF8_LeftTCharPadder extends UTF8_LeftCharPadder {

	private static final String ENCODING = "UTF-8";
	
	public static final UTF8_LeftTCharPadder SPACE_PADDER = new UTF8_LeftTCharPadder(' ');
	public static final UTF8_LeftTCharPadder ZERO_PADDER = new UTF8_LeftTCharPadder('0');
	public static final UTF8_LeftTCharPadder BINARYZERO_PADDER = new UTF8_LeftTCharPadder('\0');
	
	
	public UTF8_LeftTCharPadder(char pad) {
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

		// The data is cut from the right, keeping at most the first maxLength bytes and no part of
		// a split multibyte character; what is kept is left-padded by the parent, like shorter data.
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
