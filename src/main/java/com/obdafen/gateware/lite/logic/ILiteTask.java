/*
 * Contract for a multi-step gateway task: a caller runs process repeatedly until it returns true,
 * then calls response once, while replies from downstream arrive through NotifyResponseMessage.
 */
package com.obdafen.gateware.lite.logic;

import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;

/**
 * 处理算法
 * 
 */
public interface ILiteTask {

	public IMessageParser getSrcParser();
	
	public MessageData getRequestMessage();
	
	public void NotifyResponseMessage(MessageData respMsg);
	
	/**
	 * @return 是否已完成交易过程
	 */
	public boolean process() throws GWException;
	
	public void response();
	
}
