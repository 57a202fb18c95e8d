/*
 * Integer codes for user-interface control kinds, numbered consecutively from HIDDEN at 0 to
 * PASSWORD at 10; implementing classes can use the names unqualified.
 */
package com.obdafen.gateware.config.flow;

/**
 * 界面控件种类
 */
public interface GWControlType {

	public static final int HIDDEN = 0;
	public static final int INPUT = 1;
	public static final int SUBMIT = 2;
	public static final int BACK = 3;
	public static final int SELECT = 4;
	public static final int BUTTON = 5;
	public static final int LABEL = 6;
	public static final int RADIO = 7;
	public static final int CANCEL = 8;
	public static final int PRINT = 9;
	public static final int PASSWORD=10;
	
	
}
