/*
 * Computes the MD5 hash of a string and returns it as 32 uppercase hex characters, or an empty
 * string if the MD5 algorithm is unavailable. Each encrypt call builds a fresh instance, so the
 * digest object and buffer are never shared between calls.
 */
package com.obdafen.util.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Digest {
    private MessageDigest messageDigest = null;
    private StringBuffer digestBuffer = null;

    private MD5Digest() throws NoSuchAlgorithmException {
        messageDigest = MessageDigest.getInstance("MD5");
        digestBuffer = new StringBuffer();
    }

    private String toHex(byte b) {
    	String HEX = "0123456789ABCDEF";
    	char[] result = new char[2];
    	// The mask removes sign extension before the shift, so byte -1 (0xFF) gives "FF" and 10
    	// gives "0A".
    	result[0]= HEX.charAt((b&0xf0)>>4);
    	result[1]= HEX.charAt(b&0x0f);
    	return new String(result);
    }

    private String md5crypt(String value) {
        digestBuffer.setLength(0);
        // getBytes uses the platform default charset, so non-ASCII input can hash differently on
        // different platforms.
        byte[] digest = messageDigest.digest(value.getBytes());

        for (int i = 0; i < digest.length; i++) {
           digestBuffer.append(toHex(digest[i]));
        }

        return digestBuffer.toString();
    }

    public static String encrypt(String strValue) {
        try {
            MD5Digest md5Digest = new MD5Digest();
            return md5Digest.md5crypt(strValue);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return "";
    }
    
    public static void main(String[] args) {
        String hello = MD5Digest.encrypt("1234");
        System.out.println("["+hello+"]");
        
    }


}
