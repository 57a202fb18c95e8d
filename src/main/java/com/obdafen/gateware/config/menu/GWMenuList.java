/*
 * Keeps a static, ordered list of top-level GWMenu trees and renders them as one menulist XML
 * string whose version attribute defaults to 1.0. getMenuXml concatenates each menu's own getXml
 * output in insertion order. main builds two sample trees and prints the result.
 */
package com.obdafen.gateware.config.menu;

import java.util.LinkedList;

public class GWMenuList {
	
	private static String version = "1.0";
	
	/**
	 * Stays null until the first addMenu, so getMenus returns null rather than an empty list
	 * before then.
	 */
	private static LinkedList menus = null;

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String v) {
		version = v;
	}

	public static void addMenu(GWMenu menu) {
		if (menus == null) {
			menus = new LinkedList();
		}
		menus.add(menu);
	}
	
	public static LinkedList getMenus() {
		return menus;
	}
	
	public static String getMenuXml() {
		String xml = "<menulist version=\""+version+"\">";
		if (menus != null) {
			//循环递归
			for (int i = 0; i < menus.size(); i++) {
				GWMenu menu = (GWMenu)menus.get(i);
				xml = xml+menu.getXml();
			}
		}
		return xml+"</menulist>";
	}
    public static void main(String[] args) {
    		GWMenu menu = new GWMenu();
    		menu.setMenuId("01");
    		menu.setName("通信");
    		GWMenu smenu1 = new GWMenu();
    		smenu1.setMenuId("0101");
    		smenu1.setName("手机充值");
    		smenu1.setTxcode("001");
    		GWMenu smenu2 = new GWMenu();
    		smenu2.setMenuId("0102");
    		smenu2.setName("手机缴费");
    		smenu2.setTxcode("002");
    		menu.addSubMenu(smenu1);
    		menu.addSubMenu(smenu2);
    		
    		GWMenuList.addMenu(menu);
    		
    		GWMenu menu2 = new GWMenu();
    		menu2.setMenuId("02");
    		menu2.setName("保险");
    		GWMenu smenu21 = new GWMenu();
    		// Attaching smenu21 before setting its id is harmless, because the parent holds the
    		// object itself. addSubMenu gives smenu21 level 1, so its own children get level 2 and
    		// render as submenu elements.
    		menu2.addSubMenu(smenu21);
    		smenu21.setMenuId("0201");
    		smenu21.setName("甲保险");
    		GWMenu smenu211 = new GWMenu();
    		smenu211.setMenuId("020101");
    		smenu211.setName("甲保险首期");
    		smenu211.setTxcode("003");
    		
    		GWMenu smenu212 = new GWMenu();
    		smenu212.setMenuId("020102");
    		smenu212.setName("甲保险续期");
    		smenu212.setTxcode("004");
    		smenu21.addSubMenu(smenu211);
    		smenu21.addSubMenu(smenu212);
    		GWMenu smenu22 = new GWMenu();
    		menu2.addSubMenu(smenu22);
    		smenu22.setMenuId("0202");
    		smenu22.setName("乙保险");
    		smenu22.setTxcode("005");
    		GWMenuList.addMenu(menu2);
    		System.out.println(GWMenuList.getMenuXml());
    }
}
