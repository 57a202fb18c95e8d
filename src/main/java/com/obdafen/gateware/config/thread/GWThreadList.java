/*
 * Static registry of GWDaemonThread entries keyed by thread id in one shared Hashtable; adding an
 * existing id replaces its entry.
 */
package com.obdafen.gateware.config.thread;

import java.util.Enumeration;
import java.util.Hashtable;

public class GWThreadList {

  private static Hashtable htThrds=new Hashtable();

  public static void clear(){
  	htThrds.clear();
  }

  public static void addThread(String threadId,GWDaemonThread thread){
    htThrds.put(threadId,thread);
  }

  public static GWDaemonThread getThread(String threadId){
    return (GWDaemonThread) htThrds.get(threadId);
  }
  
  /**
   * Position follows the Hashtable's enumeration order, not insertion order; a negative or
   * too-large index gives null.
   */
  public static GWDaemonThread getThread(int index){
	int i=0;
	Enumeration enums = htThrds.elements();
	while(enums.hasMoreElements()){
		GWDaemonThread thread = (GWDaemonThread) enums.nextElement();
		if(i==index){
			return thread;
		}
		i++;
	}
	return null;
  }
  
  public static int threadSize(){
	  return htThrds.size();
  }


  /**
   * 构造函数
   */
  public GWThreadList() {
  }


}
