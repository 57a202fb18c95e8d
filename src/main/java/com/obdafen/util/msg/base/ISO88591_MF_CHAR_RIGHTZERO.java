/*
 * Declares a fixed-length ISO-8859-1 text field packager that has no length prefix and right-pads
 * each value with '0' to the configured length.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class ISO88591_MF_CHAR_RIGHTZERO extends ISO88591_ISOStringFieldPackager {

	public ISO88591_MF_CHAR_RIGHTZERO() {
		super(0, null, ISO88591_RightCharPadder.ZERO_PADDER, ISO88591_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public ISO88591_MF_CHAR_RIGHTZERO(int len, String description) {
		super(len, description, ISO88591_RightCharPadder.ZERO_PADDER, ISO88591_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}
}
