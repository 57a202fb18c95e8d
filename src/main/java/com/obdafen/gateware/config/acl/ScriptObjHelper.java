package com.obdafen.gateware.config.acl;

/**
 * Carries the result of an ACL field-check expression out of its script (helper.setValue(str)).
 */
public class ScriptObjHelper {
	/**
	 * Starts as "" rather than null, so a script that never calls setValue still leaves text to
	 * read.
	 */
	private String value = "";

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
