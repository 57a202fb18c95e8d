/*
 * Reloads today's pending transactions. run() selects T_JournalInfo rows with JournalType '0', a
 * TransStatus of '5' followed by exactly two characters, and a TransDatetime starting with
 * UT.getSysDate(). It enqueues each row as a GwPendingOrder that carries the row's sequence number
 * and journal. It runs once and returns, and init() and terminate() do nothing.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * 初始化加载线程
 */
public class InitLoadThread implements DaemonThread
{
	// 日志
	private Logger logger = Logger.getLogger("InitLoadThread");
	// 线程名
	private String threadName = "";

	/**
	 * 系统初始化方法
	 */
	public void init(ServletContext sc)
	{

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
	 * 获取当前线程名字
	 * 
	 * @return String
	 */
	public String getName()
	{
		return threadName;
	}

	/**
	 * 终止当前线程
	 */
	public void terminate()
	{

	}

	/**
	 * 运行当前线程
	 */
	public void run()
	{
		logger.info("InitLoadThread[" + threadName + "] running...");
		// In LIKE each _ matches exactly one character, so status "501" matches but "50" and
		// "5011" do not.
		String sql = "select * from T_JournalInfo where JournalType = '0' and TransStatus like '5__' and TransDatetime like '" + UT.getSysDate() + "%'";
		Result rs = JDBC.executeQuery(sql);
		logger.info("InitLoadThread[" + threadName + "] " + "共需处理[" + rs.rowNum() + "]笔未决交易处理.");
		// With no matching rows the loop does not run and nothing is enqueued.
		for (int i = 0; i < rs.rowNum(); i++)
		{
			T_JournalInfo journal = new T_JournalInfo(rs, i);
			GwPendingOrder order = new GwPendingOrder();
			order.setSeqNo(journal.getSequenceNo());
			order.setJournal(journal);
			GwPendingOrderQueue.enqueue(order);
		}
		logger.info("InitLoadThread[" + threadName + "] done!");
	}

}
