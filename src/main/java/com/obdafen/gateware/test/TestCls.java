/*
 * Counts CJK unified ideographs in a string and groups runs of two or more of them; p and m are
 * static fields shared by the regex methods and reassigned on each call, and test starts a
 * TestThread on a thread named tt.
 */
package com.obdafen.gateware.test;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestCls {
	
	private static Pattern p ;
	private static Matcher m;
	public static void main(String[] args) {
	}
	public static int test(){
		TestThread tt = new TestThread();
		Thread t = new Thread(tt, "tt");
		t.start();
		return 1;
	}

	public static int getNum(String str){
		int count = 0;
		String regEx = "[\\u4e00-\\u9fa5]";
		p = Pattern.compile(regEx);
		m = p.matcher(str);
		while(m.find())
			count++;
		return count;
	}
    
	/**
	 * The result is the number of ideographs outside any run, e.g. a total of 5 with a single run
	 * valued 3 gives 2; a repeated run counts once because it is a single map key.
	 */
	public static int aloneChar(String str){
		int together = 0;
		Map map = charLinked(str);
		Iterator iter = map.values().iterator();
		while(iter.hasNext())
			together += ((Integer)iter.next()).intValue();
		return TestCls.getNum(str) - together;
	}
    
	public static Map charLinked(String str){
		Map<String,Integer> map = new HashMap<String,Integer>();
		String run = null;
		String regEx = "[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5]+";
		p = Pattern.compile(regEx);
		m = p.matcher(str);
		while(m.find())
		{
			run = m.group();
			map.put(run, new Integer(run.getBytes().length/2));
		}
		return map;
	}
}
