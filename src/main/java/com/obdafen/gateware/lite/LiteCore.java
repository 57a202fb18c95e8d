/*
 * Hands requests in the short "lite" message format to background processing. service packs the
 * source parser, the parsed request and both streams into a LiteTask and enqueues it, doing no
 * processing itself.
 */
package com.obdafen.gateware.lite;

import com.obdafen.gateware.lite.logic.LiteTask;
import com.obdafen.gateware.lite.logic.LiteTaskQueue;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简写报文处理标注逻辑
 */
public class LiteCore {

	public static void service(IMessageParser srcParser, MessageData reqMsg, InputStream in, OutputStream out) {
		LiteTask task = new LiteTask(srcParser, reqMsg, in, out);
		LiteTaskQueue.enqueue(task);
	}
}
