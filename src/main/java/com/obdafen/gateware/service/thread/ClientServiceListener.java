package com.obdafen.gateware.service.thread;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * 客户端服务监听器
 */
public class ClientServiceListener implements ListenerDaemonThread
{
	// 日志
	private Logger logger = Logger.getLogger("ClientServiceListener");
	// 服务端口号
	private int listenerPort = 0;
	// 线程名
	private String threadName = "";
	// 终止线程标志
	volatile boolean terminated = false;
	// mina接收端
	private NioSocketAcceptor acceptor = null;

	/**
	 * 构造方法
	 */
	public ClientServiceListener()
	{

	}
	
	
	/**
	 * 获得服务监听端口 
	 * @return int
	 */
	public int getListenerPort() {
		return this.listenerPort;
	}
	
	/**
	 * 设置服务监听端口 
	 * @param port 
	 */
	public void setListenerPort(int port) {
		this.listenerPort = port;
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
		// dispose unbinds and closes the acceptor's selector, so the port is free for a restart.
		terminated = true;
		try
		{
			if (acceptor != null)
				acceptor.dispose();
			logger.info("[" + threadName + "]端口[" + listenerPort + "]停止服务.");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			logger.error("terminate error:" + ex.getMessage());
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
			// Address reuse lets the port be bound again soon after a stop and restart, while old
			// connections linger.
			acceptor.setReuseAddress(true);
			// The handler receives the port number as a string, so it can tell which listener a
			// session came in on.
			acceptor.setHandler(new TranServiceHandler(listenerPort+""));
			// bind returns after registering with MINA, so run ends right away. Accepting then
			// continues on MINA's threads, not on this thread. A bind failure is only logged.
			acceptor.bind(new InetSocketAddress(listenerPort));
			logger.info("[" + threadName + "]端口[" + listenerPort + "]开始服务...");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			logger.error("service error:" + ex.getMessage());
		}
	}

}
