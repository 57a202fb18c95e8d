/*
 * Takes tasks from TaskQueue one at a time, reads each task's request, has CoreService.processTask
 * build the reply and sends it back through the same task. When the queue is empty, it polls every
 * 500 ms until terminate is called.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.CoreService;
import com.obdafen.gateware.service.task.ITask;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.TaskQueue;

import org.apache.log4j.Logger;

/**
 * <p>Description: 执行者线程</p>
 */
public class TaskWorkerThread implements DaemonThread {
	private Logger logger = Logger.getLogger("WorkerThread");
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
		logger.info("启动 TaskWorker...");
		while (!terminated) {
			ITask task = TaskQueue.dequeue();
			if (task != null) {
				//取得请求数据
				logger.info(new StringBuilder("处理任务[").append(task.getTaskName()).append("]").toString());
				// sendResponseData is the last step in the try, so when reading or processing
				// throws, no response is sent for that task.
				try {
					TaskMessage recvMsg = task.recvRequestData();
					TaskMessage sendMsg = CoreService.processTask(task, recvMsg);
					//返回结果
					task.sendResponseData(sendMsg);
				}
				catch (GWException ex) {
					// A GWException is logged by task name; any other exception only prints its
					// stack trace, and in both cases the worker moves on to the next task.
					logger.error(new StringBuilder("<task error>").append(task.getTaskName()).toString());
					ex.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				try { Thread.sleep(500); }
				catch (InterruptedException ex) { ex.printStackTrace(); }
			}
		}
	}
}
