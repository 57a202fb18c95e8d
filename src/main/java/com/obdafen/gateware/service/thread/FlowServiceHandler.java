package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.service.task.TaskQueue;
import com.obdafen.gateware.service.task.socket.SocketTaskImpl;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.mina.common.IoSession;
import org.apache.mina.handler.stream.StreamIoHandler;

/** 流程服务端口的连接处理: each connection is queued as a task for the task workers. */
public class FlowServiceHandler extends StreamIoHandler {

	/**
	 * Nothing is read or written here; the queued task takes both streams and works on them on a
	 * task worker.
	 */
	protected void processStreamIo(IoSession session, InputStream in, OutputStream out) {
		TaskQueue.enqueue(new SocketTaskImpl(in, out));
	}
}
