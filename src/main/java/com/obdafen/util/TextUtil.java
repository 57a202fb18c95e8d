package com.obdafen.util;

/**
 * <P>
 * This is a base utilities class that contains general routines for managing
 * text and perform basic text manipulation
 */
public class TextUtil {

    /** Blank string */
    public final static String BLANK = "";

    /**
     * Test that a string is set and not empty
     * @param theString The string to test
     * @return returns true if the string is set, false if not
     */
    public final static boolean stringSet(String theString) {
        if ((theString == null) || ("".equals(theString.trim()))) {
            return false;
        }

        return true;
    }

    /**
     * Replace a null or blank string with an alternate value
     * @param theString The string to test
     * @param theValueIfNull The string to return if theString is null or blank
     * @return theValueIfNull if theString is null or blank, otherwise theString trimmed
     */
    public final static String noNull(String theString, String theValueIfNull) {
        return stringSet(theString) ? theString.trim() : theValueIfNull;
    }

    /**
     * Replace a null or blank string with the blank value
     * @param theString The string to test
     * @return "" if theString is null or blank, otherwise theString trimmed
     */
    public final static String noNull(String theString) {
        return noNull(theString, BLANK);
    }
    
    /**
     * Drops the last character of the PAN and keeps at most the rightmost 12 characters
     */
    public final static String pan2PinBlock(String pan){
    	// noNull trims and turns null into "", so a null PAN gives "" instead of an exception.
    	pan = noNull(pan);
    	if(stringSet(pan)){
    		// Example: "4000123456789019" (16 chars) becomes "400012345678901" (15 chars), and
    		// the cut below then keeps "012345678901".
    		pan = pan.substring(0,pan.length()-1);
    	}
    	// Input of 12 or fewer characters after the drop is returned whole, e.g. "12345" gives
    	// "1234".
    	int len = pan.length();
    	if(len > 12){
    		pan = pan.substring(len-12,len);
    	}
    	return pan;
    }
    public static void main(String[] args) {
		
    	System.out.println(TextUtil.pan2PinBlock(""));
	}

}
