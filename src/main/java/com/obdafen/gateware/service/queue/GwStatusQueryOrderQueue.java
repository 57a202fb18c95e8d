/*
 * A second JVM-wide FIFO of orders, separate from GwPendingOrderQueue and locked on its own class;
 * dequeue returns null when empty.
 */
package com.obdafen.gateware.service.queue;

import java.util.LinkedList;

public class GwStatusQueryOrderQueue {

	private static LinkedList queue = new LinkedList() ; 
	  
	   
	   public static synchronized void enqueue(GwPendingOrder orderInfo){ 
		   queue.add(orderInfo) ; 
	   } 
	   
	  
	   public static synchronized GwPendingOrder dequeue(){ 
		   if(queue.size()<=0) return null ; 
		   return (GwPendingOrder)queue.removeFirst() ; 
	   } 
	   
	  
	   public static synchronized int size(){ 
		   return queue.size(); 
	   }
	
}
