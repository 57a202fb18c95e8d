/*
 * Converts field text to and from UTF-8 bytes at a given position in a message buffer.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.Interpreter;

public class UTF8_Interpreter implements Interpreter {
	
	private static final String ENCODING = "UTF-8";
	
    public static final UTF8_Interpreter INSTANCE = new UTF8_Interpreter();
    
    public void interpret(String data, byte[] b, int offset) {
    	try{
    		byte[] dataByte = data.getBytes(ENCODING);
    		// Copies each encoded byte into b at offset plus that byte's index.
    		for (int i=dataByte.length-1; i>=0; i--){
    			b[offset+i] = dataByte[i];
     	}
    	}catch(Exception e){}
    }
	
    /**
     * Counts one byte per data unit.
     */
    public int  getPackedLength(int nDataUnits) {
		return nDataUnits;
    }
	
    public String uninterpret(byte[] rawData, int offset, int length) {
    	try{
    		byte[] rawByte = new byte[length];
    		for (int i=0; i<length; i++){
    			rawByte[i] = rawData[offset+i];
    		}
    		return new String(rawByte, ENCODING);
    	}catch(Exception e){
    		return null;
    	}
    }
}
