/*
 * GBK text field with no length prefix, right-padded with spaces to the field length by
 * GBK_RightCharPadder; the no-argument form starts with length 0.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class GBK_MF_CHAR_RIGHTSPACE extends GBK_ISOStringFieldPackager {

	public GBK_MF_CHAR_RIGHTSPACE() {
		super(0, null, GBK_RightCharPadder.SPACE_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public GBK_MF_CHAR_RIGHTSPACE(int len, String description) {
		super(len, description, GBK_RightCharPadder.SPACE_PADDER, GBK_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

}
