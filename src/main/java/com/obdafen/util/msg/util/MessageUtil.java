package com.obdafen.util.msg.util;

import org.apache.commons.validator.GenericValidator;

public class MessageUtil {
    public static final String TAB = new String(new byte[]{(byte)'\t'});

    public static boolean isEmptyButNotTab(String str) {
	str = (str == null) ? "" : str;
	return (TAB.equals(str) ? false : GenericValidator.isBlankOrNull(str));
    }
    /**
     * Checks the digits in 18-character chunks so each piece fits GenericValidator.isLong. An
     * empty or null string gives one empty chunk and fails. Only the first chunk may start with a
     * sign.
     */
    public static boolean isNumber(String str) {
	boolean returnVal = true;
	str = (str == null) ? "" : str;
	int groupNo = (str.length() - 1 < 0) ? 0 : str.length()-1;
	// Example: length 40 gives (39 / 18) + 1 = 3 groups, two full chunks plus a 4-character tail.
	groupNo = groupNo / 18 + 1;
	int count = 0;
	for (int i=0; i<groupNo-1; i++) {
	    count ++;
	    String chunk = str.substring(i*18, (i+1)*18);
	    returnVal = GenericValidator.isLong(chunk) && (i == 0 || Character.isDigit(chunk.charAt(0)));
	    if (!returnVal) {
		break;
	    }
	}
	//* last part
	if (returnVal) {
	    String chunk = str.substring((count)*18);
	    returnVal = GenericValidator.isLong(chunk) && (count == 0 || Character.isDigit(chunk.charAt(0)));
	}
	return returnVal;
    }

    public static byte[] intToBytesArray(int val, int newByteSize) 
    { 
	byte dst[] = new byte[newByteSize];
	// Writes big-endian and keeps only the low newByteSize bytes. Larger sizes get sign-fill
	// bytes.
	for (int i=newByteSize-1; i>=0; i--) { 
	    dst[i] = (byte)(val & 0xff); 
	    val = val >> 8;
	} 
	return dst; 
    }
    
    public static int bytesArrayToInt(byte[] valB, int offset, int length) {
        int value = 0;
        for (int i=0;i<length;++i) {
            // Reads bytes big-endian as unsigned. More than 4 bytes overflows the int.
            value = value*256 +(0xff & valB[i+offset]);
        }
        
        return value;
    }
}
