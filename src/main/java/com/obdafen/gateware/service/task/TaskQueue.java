/*
 * Keeps one first-in, first-out list of tasks shared across the class; both methods lock on the
 * class, and dequeue returns null at once when the list is empty.
 */
package com.obdafen.gateware.service.task;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class TaskQueue {
	private static Logger logger = Logger.getLogger("DataQueue");
	private static LinkedList queue = new LinkedList();
	
	public synchronized static void enqueue(ITask task){	
		logger.debug("\u5165\u961f");
		queue.add(task);
	}

	public synchronized static ITask dequeue(){
		if (queue.size() <= 0){
			return null;
		}
		logger.debug("\u51fa\u961f");
		return (ITask)queue.removeFirst();
	}
}
