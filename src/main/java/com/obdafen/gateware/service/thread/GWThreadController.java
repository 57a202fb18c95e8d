/*
 * Starts and stops background work from configuration: daemon threads listed by GWThreadList, and
 * one listener per ClientsACLConfig entry, each created by class name through UT.getInstance. Each
 * start method clears its static list, runs every instance in a daemon Thread named after it and
 * keeps the instance. Each stop method drains its list, calling terminate() on each one. The lists
 * hold the Runnable objects rather than the Threads, so stopping depends on each object's
 * terminate().
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.config.acl.ClientACL;
import com.obdafen.gateware.config.acl.ClientsACLConfig;
import com.obdafen.gateware.config.thread.GWDaemonThread;
import com.obdafen.gateware.config.thread.GWThreadList;
import com.obdafen.gateware.struts.action.ConsoleAction;
import com.obdafen.util.UT;

import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * 线程控制器
 */
public class GWThreadController
{
	// 日志
	private static Logger logger = Logger.getLogger("ThreadController");
	// 线程列表
	private static LinkedList threadList = new LinkedList();
	// 监听线程列表
	private static LinkedList listenerList = new LinkedList();

	/**
	 * 构造方法
	 */
	public GWThreadController()
	{

	}

	/**
	 * 初始化线程控制
	 */
	public static void init()
	{
		threadList.clear();
		listenerList.clear();
	}

	/**
	 * 启动所有的系统守护线程
	 */
	public static void startDaemonThreads()
	{
		// Clearing drops any daemons still listed without terminating them, so only
		// stopDaemonThreads stops earlier ones.
		threadList.clear();
		logger.info("start daemon threads...");
		ConsoleAction.clearThreadInfo();
		for (int i = 0; i < GWThreadList.threadSize(); i++)
		{
			GWDaemonThread dt = GWThreadList.getThread(i);
			for (int j = 0; j < dt.getThreadCount(); j++)
			{
				logger.debug("thread [" + dt.getThreadClass() + "] loading..");
				DaemonThread daemon = (DaemonThread) UT.getInstance(dt.getThreadClass());
				// Copies of one entry get numbered names: an id "X" with a count of 2 gives "X(0)"
				// and "X(1)".
				daemon.setName(dt.getThreadId() + "(" + j + ")");
				Thread t = new Thread(daemon, daemon.getName());
				threadList.add(daemon);
				ConsoleAction.addThreadInfo(daemon, t);
				// setDaemon must come before start(), or it throws IllegalThreadStateException,
				// and daemon threads do not keep the JVM running.
				t.setDaemon(true);
				t.start();
				logger.info(daemon.getName() + " started.");
			}
		}
	}

	/**
	 * 停止所有的系统守护线程
	 */
	public static void stopDaemonThreads()
	{
		while (!threadList.isEmpty())
		{
			DaemonThread dt = (DaemonThread) threadList.removeFirst();
			dt.terminate();
			logger.info("daemon thread [" + dt.getName() + "] stopped.");
		}
		ConsoleAction.clearThreadInfo();
	}

	/**
	 * 启动所有服务监听线程
	 */
	public static void startClientListeners()
	{
		listenerList.clear();
		logger.info("start listener threads...");
		for (int i = 0; i < ClientsACLConfig.getSize(); i++)
		{
			ClientACL acl = ClientsACLConfig.getClientACLByIdx(i);

			ListenerDaemonThread listener = (ListenerDaemonThread) UT.getInstance(acl.getListener());

			listener.setName(acl.getDesc());
			// A non-numeric port throws NumberFormatException and ends the loop, leaving earlier
			// listeners running and later ones unstarted.
			listener.setListenerPort(Integer.parseInt(acl.getPort()));

			Thread t = new Thread(listener, listener.getName());
			listenerList.add(listener);
			t.setDaemon(true);
			t.start();
			logger.info("listener [" + listener.getName() + "] started.");
		}
	}

	/**
	 * 停止所有服务监听线程
	 */
	public static void stopClientListeners()
	{
		logger.info("stop listener threads...");
		while (!listenerList.isEmpty())
		{
			ListenerDaemonThread listener = (ListenerDaemonThread) listenerList.removeFirst();
			listener.terminate();
			logger.info("listener thread [" + listener.getName() + "] stopped.");
		}
	}

}
