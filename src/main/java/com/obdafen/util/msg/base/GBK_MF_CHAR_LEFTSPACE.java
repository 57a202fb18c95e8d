/*
 * GBK text field with no length prefix, left-padded with spaces to the field length by
 * GBK_LeftCharPadder; the no-argument form starts with length 0.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class GBK_MF_CHAR_LEFTSPACE extends GBK_ISOStringFieldPackager {

	public GBK_MF_CHAR_LEFTSPACE() {
		super(0, null, GBK_LeftCharPadder.SPACE_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public GBK_MF_CHAR_LEFTSPACE(int len, String description) {
		super(len, description, GBK_LeftCharPadder.SPACE_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

}
