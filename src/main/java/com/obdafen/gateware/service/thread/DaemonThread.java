package com.obdafen.gateware.service.thread;

/**
 * 守护线程接口
 */
public interface DaemonThread extends Runnable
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

}
