/*
 * Opens one outbound TCP connection per task to the host that dstParser configures for the
 * request's transaction code, and hands the exchange to a fresh LiteNetCommHandler. The call only
 * starts the connection: sending the request, reading the reply and passing it back to the task
 * all happen later in the handler's session callbacks.
 */
package com.obdafen.gateware.lite.net;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.lite.logic.ILiteTask;
import com.obdafen.gateware.packetmsg.IMessageParser;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.SimpleIoProcessorPool;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 提交task任务到后台进行通讯
 */
public class LiteNetComm {
	private static Logger logger = Logger.getLogger("LiteNetComm");

	// Shared by the connectors, so each one can be disposed when its session closes (LiteNetCommHandler).
	private static SimpleIoProcessorPool processPool = new SimpleIoProcessorPool(NioProcessor.class, 30);

	/**
	 * 提交通讯的任务
	 * 
	 * @param task
	 * @param dstParser
	 */
	public static void communicate(ILiteTask task, IMessageParser dstParser) {
		// The transaction code read from the request header selects the host address, port and
		// timeout from the parser.
		String txcode = task.getRequestMessage().getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		NioSocketConnector connector = new NioSocketConnector(processPool);
		// A timeout of zero or less leaves the connector's own default in place.
		if (dstParser.getMsgHostTimeout(txcode) > 0) {
			connector.setConnectTimeout(dstParser.getMsgHostTimeout(txcode));
		}
		logger.debug("连接服务器[" + dstParser.getMsgHostAddr(txcode) + ":" + dstParser.getMsgHostPort(txcode) + "],"
				+ "超时[" + dstParser.getMsgHostTimeout(txcode) + "]...");
		// A new handler is made for each call because it keeps the partial-reply state of one
		// exchange; the cast below holds because LiteNetCommHandler extends IoHandlerAdapter.
		ICommHandler msgHandler = new LiteNetCommHandler();
		msgHandler.initial(task, dstParser);
		connector.setHandler((IoHandlerAdapter) msgHandler);
		// connect returns a future that is not waited on, so this method returns before the
		// connection is open.
		connector.connect(new InetSocketAddress(dstParser.getMsgHostAddr(txcode), dstParser.getMsgHostPort(txcode)));
	}

}
