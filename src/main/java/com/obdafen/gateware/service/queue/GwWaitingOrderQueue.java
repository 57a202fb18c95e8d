/*
 * Keeps waiting orders both in a Hashtable keyed by sequence number, for get(String), and in a
 * Vector in insertion order, for get(int) and size, changing both under one class lock.
 */
package com.obdafen.gateware.service.queue;

import java.util.Hashtable;
import java.util.Vector;

public class GwWaitingOrderQueue {

	private static Hashtable     htPool  = new Hashtable();
    private static Vector  vecPool = new Vector();    
    
   
    public static synchronized void clear() { 
    	htPool.clear(); 
    	vecPool.clear();
    	
    	
    }
    
    
    /**
     * seqNo must be non-null, as Hashtable refuses null keys; a second order with the same seqNo
     * replaces the map entry but both stay in the vector, so size counts 2.
     */
    public static synchronized void add(GwPendingOrder po) { 
    	htPool.put( po.getSeqNo(), po ); 
    	vecPool.add(po);
    	 
    } 
    
    
    public static synchronized GwPendingOrder get(String seqNo) { 
    	return (GwPendingOrder )htPool.get(seqNo); 
    	 
    } 
    
    
    
    public static synchronized void remove(GwPendingOrder po) {
    	htPool.remove(po.getSeqNo()); 
    	vecPool.remove(po); 
    } 
    
    
    /**
     * With 3 orders, get(3) and get(-1) both return null.
     */
    public static synchronized GwPendingOrder  get(int idx){   	     	
    	if(idx>=vecPool.size()||idx<0)
    		return null ;
    	return (GwPendingOrder )vecPool.elementAt(idx);    
    }
    
    
    
    public static synchronized int size(){    	
    	if(vecPool==null)
    		return 0 ;
    	return vecPool.size() ; 
    } 
	
}
