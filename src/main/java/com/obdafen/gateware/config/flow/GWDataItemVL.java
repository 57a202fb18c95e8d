package com.obdafen.gateware.config.flow;

/**
 * 数据项的一个可选值: name is the label shown, value the value sent.
 */
public class GWDataItemVL {
	private String name = null;
	private String value = null;

	/**
	 * Both fields are set only here, as there are no setters; either may be null.
	 */
	public GWDataItemVL(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
