package com.obdafen.util.msg.base;

import com.obdafen.util.msg.util.MessageUtil;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.IF_TBASE;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;

/**
 * Text field ended by a terminator token, with the length measured in ISO-8859-1 bytes.
 */
public class ISO88591_MF_TCHAR extends IF_TBASE {
	
	private static final String ENCODING = "ISO-8859-1";
	
	private static final String TOKEN_END = "END";
	private static final String BLANK = "";

	public ISO88591_MF_TCHAR() {}

	public ISO88591_MF_TCHAR(int len, String description) {
		super(len, description);
	}

	public ISO88591_MF_TCHAR(int len, String description, String token) {
		super(len, description, token);
	}

	/**
	 * The length check counts encoded bytes, not chars. A token of "END" is treated as a marker,
	 * so nothing is appended after the data.
	 */
	public byte[] pack(ISOComponent c) throws ISOException {
		try{
			String data = (String) c.getValue();
			int dataLen = data.getBytes(ENCODING).length;
	
			if (dataLen > getLength()) {
				throw new ISOException("Field length " + dataLen + " too long. Max: " + getLength());
			}
	    
			String token = getToken();
			// With "END" as the token, the packed bytes are the data alone, with no terminator
			// written after it.
			if(TOKEN_END.equals(token)){
				token = BLANK;
			}

			String s = data + token;
	
			return s.getBytes(ENCODING);
		}catch(UnsupportedEncodingException uee){
			throw new ISOException(uee);
		}
	}

	/** 
	 * @param c - the Component to unpack
	 * @param b - binary image
	 * @param offset - starting offset within the binary image
	 * @return consumed bytes
	 */
	public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
		try{
	  	int blen = b.length;
	  	
	  	String token = getToken();
	  	//Check whether the token is empty (or END, which pack writes as nothing) or not
	  	if(MessageUtil.isEmptyButNotTab(token) || TOKEN_END.equals(token)){
	  		int len = blen - offset;
	      byte[] newb = new byte[len];
	      for(int i=0; i<len; i++){
	      	newb[i] = b[i+offset];
	      }
	      String s = new String(newb, ENCODING);
	  		c.setValue(s);
	  		return len;
	  	}else{
	  	  // Only the first byte of the token is searched for. If the token is not found, the field
	  	  // runs to the end of the buffer.
	  	  byte tokenbyte = token.getBytes()[0];
	  		//checkSize
	  	  int newoffset = -1;
	      for(newoffset=offset; newoffset<blen&&b[newoffset]!=tokenbyte; newoffset++);
	      
	      int len = newoffset - offset;
	      // Checked before copying, so an oversized field fails without setting the component
	      // value.
	      checkLength(len, getLength());
	      
	      byte[] newb = new byte[len];
	      for(int i=0; i<len; i++){
	      	newb[i] = b[offset + i];
	      }
	      String s = new String(newb, ENCODING);
	      c.setValue(s);
	      
	      // The token length is added only when the token was found before the end of the buffer.
	      return newoffset < blen ? len + getToken().length() : len;
	  	}
		}catch(UnsupportedEncodingException uee){
			throw new ISOException(uee);
		}
	}

	public int getMaxPackedLength() {
		return getLength() + getToken().length();
	}
	
	protected void checkLength(int len, int maxLength) throws ISOException {
		if (len > maxLength) {
			throw new ISOException("Field length " + len + " too long. Max: " + getLength());
		}
	}
}
