/*
 * Parses "061|", which throws on the trailing bar, so len stays -1 and "[-1]" is printed.
 */
package com.obdafen.gateware.test;

public class TestCase {

	public static void main(String[] args) { 
		String str = "061|";
		int len = -1;
		
		try { 
				len = Integer.parseInt(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		System.out.println("["+len+"]"); 
	}

}
