/*
 * Implements IMessageParser with fixed results and no reads of configuration or input. Every host,
 * code and length lookup returns null, zero or false. unpackHeader and packMessage return null,
 * and unpackBody leaves the given MessageData untouched.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.exception.GWException;

public class PMMsgParser implements IMessageParser{

    public PMMsgParser() {
    }

    public String getMsgHostAddr(String txcode) {
        return null;
    }

    public int getMsgHostPort(String txcode) {
        return 0;
    }

    public int getMsgHostTimeout(String txcode) {
        return 0;
    }

    public String getHostAddr() {
        return null;
    }

    public int getHostPort() {
        return 0;
    }

    public int getHostTimeout() {
        return 0;
    }

    public String getMessageRetcode(MessageData msgData) {
        return null;
    }
    
    public String getMessageTxcode(MessageData msgData){
    	return null;
    }

    /**
     * Reports every return code as unsuccessful, including null.
     */
    public boolean isSuccRetCode(String retCode) {
        return false;
    }

    public GWMessage getMessageDefine(MessageData msgData, boolean isRequest) {
        return null;
    }

    /**
     * Returns null whatever the header bytes or direction, and never throws the declared
     * GWException.
     */
    public MessageData unpackHeader(byte[] header, boolean isRequest) throws
        GWException {
        return null;
    }

    public void unpackBody(byte[] body, MessageData msgData,
                           boolean isRequest) throws GWException {
    }

    /**
     * Returns null rather than an empty array, whatever the message data.
     */
    public byte[] packMessage(MessageData msgData,
                              boolean isRequest) throws GWException {
        return null;
    }
    
    public int getReqMsgHeaderLength(){
    	return 0;
    }
    
    public int getRespMsgHeaderLength(){
    	return 0;
    }
}
