/*
 * Holds twelve process-wide counters in three groups of four (connect, disconnect, exception and
 * response) for the Mc, Term and Sc sides. Each increment and reset locks the class, so concurrent
 * updates are not lost. The getters read without taking the lock.
 */
package com.obdafen.gateware.common;

public class GWStatistic {

	/**
	 * Mc group: changed by the inc...McCount methods and read by get...McCount, though these field
	 * names carry no Mc.
	 */
	private static int connectCount = 0;
	private static int disconnectCount = 0;
	private static int exceptionCount = 0;
	private static int responseCount = 0;

	/**
	 * Term group, served by the incTerm... and getTerm... methods.
	 */
	private static int termConnectCount = 0;
	private static int termDisconnectCount = 0;
	private static int termExceptionCount = 0;
	private static int termResponseCount = 0;

	/**
	 * Sc group, served by the inc...ScCount and get...ScCount methods.
	 */
	private static int connectScCount = 0;
	private static int disconnectScCount = 0;
	private static int exceptionScCount = 0;
	private static int responseScCount = 0;

	/**
	 * Synchronized on the class like the increments, so no increment writes over the zeroing.
	 */
	public synchronized static void reset(){

		connectCount = 0;
		disconnectCount = 0;
		exceptionCount = 0;
		responseCount = 0;
		termConnectCount = 0;
		termDisconnectCount = 0;
		termExceptionCount = 0;
		termResponseCount = 0;
		connectScCount = 0;
		disconnectScCount = 0;
		exceptionScCount = 0;
		responseScCount = 0;
	}

	/**
	 * Each increment is a read-modify-write, which is why it takes the class lock. A count past
	 * Integer.MAX_VALUE wraps to negative.
	 */
	public synchronized static void incConnectScCount(){
		connectScCount ++;
	}
	public synchronized static void incDisconnectScCount(){
		disconnectScCount ++;
	}
	public synchronized static void incExceptionScCount(){
		exceptionScCount ++;
	}
	public synchronized static void incResponseScCount(){
		responseScCount ++;
	}
	/**
	 * Getters take no lock and return one counter each, so values read through several getters are
	 * not taken together as one snapshot.
	 */
	public static int getConnectScCount(){
		return connectScCount;
	}
	public static int getDisconnectScCount(){
		return disconnectScCount;
	}
	public static int getExceptionScCount(){
		return exceptionScCount;
	}
	public static int getResponseScCount(){
		return responseScCount;
	}

	public synchronized static void incConnectMcCount(){
		connectCount ++;
	}
	public synchronized static void incDisconnectMcCount(){
		disconnectCount ++;
	}
	public synchronized static void incExceptionMcCount(){
		exceptionCount ++;
	}
	public synchronized static void incResponseMcCount(){
		responseCount ++;
	}
	public static int getConnectMcCount(){
		return connectCount;
	}
	public static int getDisconnectMcCount(){
		return disconnectCount;
	}
	public static int getExceptionMcCount(){
		return exceptionCount;
	}
	public static int getResponseMcCount(){
		return responseCount;
	}
	
	public static int getTermConnectCount() {
		return termConnectCount;
	}

	public static int getTermDisconnectCount() {
		return termDisconnectCount;
	}

	public static int getTermExceptionCount() {
		return termExceptionCount;
	}

	public static int getTermResponseCount() {
		return termResponseCount;
	}

	public synchronized static void incTermConnectCount(){
		termConnectCount ++;
	}
	public synchronized static void incTermDisconnectCount(){
		termDisconnectCount ++;
	}
	public synchronized static void incTermExceptionCount(){
		termExceptionCount ++;
	}
	public synchronized static void incTermResponseCount(){
		termResponseCount ++;
	}
	
	
}
