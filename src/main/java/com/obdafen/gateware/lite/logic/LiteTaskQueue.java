/*
 * Process-wide FIFO of pending tasks shared by every worker through static synchronized methods;
 * dequeue returns null rather than blocking when empty.
 */
package com.obdafen.gateware.lite.logic;

import java.util.LinkedList;

public class LiteTaskQueue {

    private static LinkedList queue = new LinkedList();
    
    public static synchronized void enqueue(ILiteTask task) {
    	queue.add(task);
    }
    
    public static synchronized ILiteTask dequeue() {
		if (queue.size() <= 0) {
			return null;
		}
		return (ILiteTask) queue.removeFirst();
    }
    
    public static synchronized int size() {
    	return queue.size();
    }
    
}
