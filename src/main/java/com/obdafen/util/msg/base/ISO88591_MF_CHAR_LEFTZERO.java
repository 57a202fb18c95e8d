/*
 * ISO-8859-1 text field with no length prefix, left-padded with '0' characters by
 * ISO88591_LeftCharPadder; the no-argument form starts with length 0.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class ISO88591_MF_CHAR_LEFTZERO extends ISO88591_ISOStringFieldPackager {

	public ISO88591_MF_CHAR_LEFTZERO() {
		super(0, null, ISO88591_LeftCharPadder.ZERO_PADDER, ISO88591_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public ISO88591_MF_CHAR_LEFTZERO(int len, String description) {
		super(len, description, ISO88591_LeftCharPadder.ZERO_PADDER, ISO88591_Interpreter.INSTANCE,
				NullPrefixer.INSTANCE);
	}

}
