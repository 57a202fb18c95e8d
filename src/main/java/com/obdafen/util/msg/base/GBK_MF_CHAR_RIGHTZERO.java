/*
 * GBK text field with no length prefix, right-padded with '0' characters to the field length by
 * GBK_RightCharPadder; the no-argument form starts with length 0.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class GBK_MF_CHAR_RIGHTZERO extends GBK_ISOStringFieldPackager {

	public GBK_MF_CHAR_RIGHTZERO() {
		super(0, null, GBK_RightCharPadder.ZERO_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public GBK_MF_CHAR_RIGHTZERO(int len, String description) {
		super(len, description, GBK_RightCharPadder.ZERO_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

}
