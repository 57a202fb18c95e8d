package com.obdafen.gateware.lite.net;

import com.obdafen.gateware.lite.logic.ILiteTask;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.service.msghandler.IMsgCommHandler;

/**
 * 本接口定义了与下层MSG通讯的提交任务对象接口
 */
public interface ICommHandler extends IMsgCommHandler {

	/**
	 * 初始化方法
	 * 
	 * @param task
	 * @param dstParser
	 */
	public void initial(ILiteTask task, IMessageParser dstParser);

}
