/*
 * ISO-8859-1 text field with no length prefix, right-padded with spaces to the field length by
 * ISO88591_RightCharPadder; the no-argument form starts with length 0.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class ISO88591_MF_CHAR_RIGHTSPACE extends ISO88591_ISOStringFieldPackager {

	public ISO88591_MF_CHAR_RIGHTSPACE() {
		super(0, null, ISO88591_RightCharPadder.SPACE_PADDER, ISO88591_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
	}

	public ISO88591_MF_CHAR_RIGHTSPACE(int len, String description) {
		super(len, description, ISO88591_RightCharPadder.SPACE_PADDER, ISO88591_Interpreter.INSTANCE,
				NullPrefixer.INSTANCE);
	}

}
