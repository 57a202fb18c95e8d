/*
 * Serves flow requests through a MINA NIO acceptor bound to the port read from the ServiceFlowPort
 * property when the object is constructed, with a FlowServiceHandler handling each connection.
 * run() only creates and binds the acceptor and then returns, and terminate() sets the flag and
 * unbinds it.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.util.PropertiesUtil;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * 流程服务监听器
 */
public class FlowServiceListener implements DaemonThread
{
	// 日志
	private Logger logger = Logger.getLogger("FlowServiceListener");
	// 流程服务端口
	private int LISTEN_PORT = PropertiesUtil.getInt("ServiceFlowPort");
	// 线程名
	private String threadName = "";
	// 终止线程标志
	volatile boolean terminated = false;

	// mina接收端
	private NioSocketAcceptor acceptor = null;

	/**
	 * 构造方法
	 */
	public FlowServiceListener()
	{

	}

	/**
	 * 获取当前线程名字
	 * 
	 * @return String
	 */
	public String getName()
	{
		return threadName;
	}

	/**
	 * 设置当前线程名字
	 * 
	 * @param name String
	 */
	public void setName(String name)
	{
		threadName = name;
	}

	/**
	 * 终止当前线程
	 */
	public void terminate()
	{
		terminated = true;
		try
		{
			// acceptor stays null until service() runs, so terminating before that only sets the
			// flag.
			if (acceptor != null)
				acceptor.unbind();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 运行当前线程
	 */
	public void run()
	{
		service();
	}

	/**
	 * 处理服务请求
	 */
	public void service()
	{
		try
		{
			acceptor = new NioSocketAcceptor();
			acceptor.setReuseAddress(true);
			acceptor.setHandler(new FlowServiceHandler());
			// A bind failure is logged, and run() returns with no port bound.
			acceptor.bind(new InetSocketAddress(LISTEN_PORT));
			logger.info("流程服务端口开始服务...");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			logger.error("service error:" + ex.getMessage());
		}
	}

}
