/*
 * Calls ExecuteContext.clearTimeoutData once a minute until terminate is called. A failure in one
 * pass is logged and does not stop later passes.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.service.ExecuteContext;

import org.apache.log4j.Logger;

/**
 * <p>Description: 超时请求数据清除线程</p>
 */

public class SweeperThread implements DaemonThread {
	private Logger logger = Logger.getLogger(SweeperThread.class.getSimpleName());
	private String threadName = "";
	volatile boolean terminated = false;

	@Override
	public String getName() {
		return this.threadName;
	}

	@Override
	public void setName(String name) {
		this.threadName = name;
	}

	@Override
	public void terminate() {
		this.terminated = true;
	}

	@Override
	public void run() {
		logger.info(new StringBuilder("SweeperThread[").append(this.threadName).append("] running...").toString());
		while (!terminated) {
			try {
				// The sleep below runs even when this call throws, so a failing sweep is retried
				// only after the full minute.
				ExecuteContext.clearTimeoutData();
			}
			catch (Exception ex) {
				ex.printStackTrace();
				logger.error(new StringBuilder("run error:").append(ex.getMessage()).toString());
			}
			// Termination is noticed only after this sleep ends, up to 60 seconds after terminate
			// is called.
			try { Thread.sleep(60000); }
			catch (InterruptedException ex) { ex.printStackTrace(); }
		}
	}
}
