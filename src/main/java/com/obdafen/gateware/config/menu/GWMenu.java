package com.obdafen.gateware.config.menu;

import java.util.LinkedList;

public class GWMenu {
	//一级菜单、二级菜单、三级菜单等是使用Menu表示的。
	
	private String menuId = "";
	
	private String parentMenuId = "";
	
	private String name = "";
	
	private int level = 0;
	
	private int seqno = 0;
	
	private String txcode = null;
	
	private String remark = "";
	
	private LinkedList subMenus = null;

	/**
	 * @return Returns the level.
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * @param level The level to set.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	/**
	 * @return Returns the menuId.
	 */
	public String getMenuId() {
		return menuId;
	}
	/**
	 * @param menuId The menuId to set.
	 */
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the parentMenuId.
	 */
	public String getParentMenuId() {
		return parentMenuId;
	}
	/**
	 * @param parentMenuId The parentMenuId to set.
	 */
	public void setParentMenuId(String parentMenuId) {
		this.parentMenuId = parentMenuId;
	}
	/**
	 * @return Returns the remark.
	 */
	public String getRemark() {
		return remark;
	}
	/**
	 * @param remark The remark to set.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**
	 * @return Returns the seqno.
	 */
	public int getSeqno() {
		return seqno;
	}
	/**
	 * @param seqno The seqno to set.
	 */
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}
	/**
	 * @return Returns the txcode.
	 */
	public String getTxcode() {
		return txcode;
	}
	/**
	 * @param txcode The txcode to set.
	 */
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}
	/**
	 * 按顺序加入子菜单
	 * add submenu in sequence, the subMenus is a LinkedList
	 * @param menu
	 */
	public void addSubMenu(GWMenu menu) {
		// The list is created lazily, so a menu that never had children keeps null here, and
		// getXml treats it as a leaf.
		if (this.subMenus == null) {
			this.subMenus = new LinkedList();
		}
		// The child's level is set from the parent when it is added. If the parent's own level
		// changes later, children already added are not updated.
		menu.setLevel(this.level + 1);
		this.subMenus.add(menu);
	}
	
	public LinkedList getSubMenus() {
		return this.subMenus;
	}
	
	/**
	 * Level 0 is written as a menu element and any deeper level as submenu. Only leaves carry
	 * txcode, and a null txcode is written as "null".
	 */
	public String getXml() {
		String xml = "";
		if (this.subMenus != null) {
			//循环递归
			if (this.level == 0) {
				xml = "<menu id=\""+this.menuId+"\" name=\""+this.name+"\">";
			} else {
				xml = "<submenu id=\""+this.menuId+"\" name=\""+this.name+"\">";
			}
			for (int i = 0; i < this.subMenus.size(); i++) {
				GWMenu menu = (GWMenu)this.subMenus.get(i);
				// Children are written recursively in the order they were added.
				xml = xml+menu.getXml();
			}
			if (this.level == 0) {
				xml = xml+"</menu>";
			} else {
				xml = xml+"</submenu>";
			}
		} else {
			if (this.level == 0) {
				xml = "<menu id=\""+this.menuId+"\" name=\""+this.name+"\" "+"txcode=\""+this.txcode+"\"/>";
			} else {
				xml = "<submenu id=\""+this.menuId+"\" name=\""+this.name+"\" "+"txcode=\""+this.txcode+"\"/>";
			}
		}
		return xml;
	}
}
