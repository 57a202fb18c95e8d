/*
 * GBK text field with no length prefix, left-padded with '0' characters to the field length by
 * GBK_LeftCharPadder; the no-argument form starts with length 0.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class GBK_MF_CHAR_LEFTZERO extends GBK_ISOStringFieldPackager {

	public GBK_MF_CHAR_LEFTZERO() {
		super(0, null, GBK_LeftCharPadder.ZERO_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public GBK_MF_CHAR_LEFTZERO(int len, String description) {
		super(len, description, GBK_LeftCharPadder.ZERO_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

}
