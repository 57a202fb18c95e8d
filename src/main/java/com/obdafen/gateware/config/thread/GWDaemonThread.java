/*
 * Configuration record for one background thread: an id, a description, a class name kept as text
 * and an instance count, read and written through plain accessors.
 */
package com.obdafen.gateware.config.thread;

/**
 * <p>
 * Title:后台进程信息
 * </p>
 */

public class GWDaemonThread {

  private String threadId      = null;
  private int threadCount   = 1;
  private String threadDesc = null;
  private String threadClass = null;

  /**
   * Strings start empty, not null, and the count at 1, so a new entry reads without null checks.
   */
  public GWDaemonThread() {
     threadId = "";
     threadCount=1;
     threadDesc = "";
     threadClass = "";
  }


  public String getThreadClass() {
	return threadClass;
  }


  public void setThreadClass(String threadClass) {
	this.threadClass = threadClass;
  }


public int getThreadCount() {
	return threadCount;
  }


  public void setThreadCount(int threadCount) {
	this.threadCount = threadCount;
  }


  public String getThreadDesc() {
	return threadDesc;
  }


  public void setThreadDesc(String threadDesc) {
	this.threadDesc = threadDesc;
  }


  public String getThreadId() {
	return threadId;
  }


  public void setThreadId(String threadId) {
	this.threadId = threadId;
  }
}
