package com.obdafen.util.msg.base;

import com.obdafen.util.msg.util.MessageUtil;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.IF_TBASE;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;

/**
 * Text field ended by a terminator token, with the length measured in UTF-8 bytes.
 */
public class UTF8_MF_TCHAR extends IF_TBASE {
	
	private static final String ENCODING = "UTF-8";
	
	private static final String TOKEN_END = "END";
	private static final String BLANK = "";

	public UTF8_MF_TCHAR() {}

	public UTF8_MF_TCHAR(int len, String description) {
		super(len, description);
	}

	public UTF8_MF_TCHAR(int len, String description, String token) {
		super(len, description, token);
	}

	public byte[] pack(ISOComponent c) throws ISOException {
		try{
			String data = (String) c.getValue();
			// The limit applies to UTF-8 bytes, so multibyte characters count more than once.
			int dataLen = data.getBytes(ENCODING).length;
	
			if (dataLen > getLength()) {
				throw new ISOException("Field length " + dataLen + " too long. Max: " + getLength());
			}
	    
			String token = getToken();
			// With "END" as the token, no terminator is written after the data.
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
	  	  // Only the first token byte is matched. A missing token makes the field run to the end
	  	  // of the buffer.
	  	  byte tokenbyte = token.getBytes()[0];
	  		//checkSize
	  	  int newoffset = -1;
	      for(newoffset=offset; newoffset<blen&&b[newoffset]!=tokenbyte; newoffset++);
	      
	      int len = newoffset - offset;
	      checkLength(len, getLength());
	      
	      byte[] newb = new byte[len];
	      for(int i=0; i<len; i++){
	      	newb[i] = b[offset + i];
	      }
	      String s = new String(newb, ENCODING);
	      c.setValue(s);
	      
	      // The token's char length is added only when the token was found before the end of the
	      // buffer.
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
