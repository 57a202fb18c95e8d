/*
 * Polls the shared task queue until terminated is set, checked at the top of each pass. A task
 * whose process returns true gets response and is dropped; otherwise it goes back to the tail so
 * other tasks get turns, and the worker sleeps 100 ms. An empty queue makes the worker sleep 500
 * ms before polling again.
 */
package com.obdafen.gateware.lite.logic;

import com.obdafen.gateware.service.thread.DaemonThread;

import org.apache.log4j.Logger;

public class LiteTaskWorker implements DaemonThread {

	private Logger logger = Logger.getLogger("LiteTaskWorker");
	
	private String threadName = "";
	
    // Whether to stop this worker
    volatile boolean terminated = false;

    public LiteTaskWorker() { }
    
    public String getName() {
        return threadName;
    }

    public void setName(String name) {
        threadName = name;
    }

    public void terminate() {
        terminated = true;
    }
	
	@Override
	public void run() {
		logger.info("启动 LiteTaskWorker...");
		
		// Process
        while (!terminated) {
            try {
            	ILiteTask task = LiteTaskQueue.dequeue();
            	
            	if (task != null) {
            		if (task.process()) {
            			task.response();
            		} 
            		else {
            			// Requeueing at the tail lets a task that is waiting for its reply be
            			// polled again later without holding up other tasks.
            			LiteTaskQueue.enqueue(task);
            			try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
            		}
            	}
            	else {
            		try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}
            }
            catch (Exception ex) {
            	// A task whose process or response throws is logged and not requeued, and the loop
            	// keeps running.
            	logger.error("LiteTaskWorker处理出错:" + ex.getMessage());
            	ex.printStackTrace();
			}
        } // end while
	}

}
