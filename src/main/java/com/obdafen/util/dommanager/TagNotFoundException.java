/*
 * Signals a failed tag lookup. toString joins the tag with extra data such as the wanted index,
 * and no message is passed to Exception.
 */
package com.obdafen.util.dommanager;

public class TagNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
	private String data = null;
	private String tag = null;

	public TagNotFoundException(String tag, String data) {
		this.tag = tag;
		this.data = data;
	}

	public String toString() {
		return "Tag not found: " + tag + " - Additional data: " + data;
	}

}
