/*
 * Contract shared by the gateway's message codecs: where to send a message (host address, port and
 * timeout, globally or per txcode), how long request and response headers are, how to read and
 * judge a return code, and how to pack a MessageData into bytes and unpack header, then body, back
 * into one.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.exception.GWException;

public interface IMessageParser
{
    public int getHostTimeout();
    public int getHostPort();
    public String getHostAddr();
    public int getMsgHostTimeout(String txcode);
    public int getMsgHostPort(String txcode);
    public String getMsgHostAddr(String txcode);
    public int getRespMsgHeaderLength();
    public int getReqMsgHeaderLength();
    public boolean isSuccRetCode(String retCode);
    public String getMessageRetcode(MessageData msgData);
    public String getMessageTxcode(MessageData msgData);

    public GWMessage getMessageDefine(MessageData msgData, boolean isRequest);
    public MessageData unpackHeader(byte[] header, boolean isRequest) throws GWException;
    public void unpackBody(byte[] body, MessageData msgData, boolean isRequest) throws GWException;
    public byte[] packMessage(MessageData msgData, boolean isRequest) throws GWException;
}
