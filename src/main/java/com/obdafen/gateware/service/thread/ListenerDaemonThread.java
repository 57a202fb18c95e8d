package com.obdafen.gateware.service.thread;

/**
 * 侦听器守护线程接口
 */
public interface ListenerDaemonThread extends Runnable
{

	/**
	 * 设置当前线程名字
	 * 
	 * @param name String
	 */
	public void setName(String name);

	/**
	 * 获取当前线程名字
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * 终止当前线程
	 */
	public void terminate();

	/**
	 * 获得服务监听端口 
	 * @return int
	 */
	public int getListenerPort();
	
	/**
	 * 设置服务监听端口 
	 * @param port 
	 */
	public void setListenerPort(int port);
}
