/*
 * Packs a fixed-length numeric field with no length prefix. Values are left-padded with '0' to the
 * field length and written as ASCII.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.AsciiInterpreter;
import org.jpos.iso.ISOStringFieldPackager;
import org.jpos.iso.LeftPadder;
import org.jpos.iso.NullPrefixer;

public class MF_NUM extends ISOStringFieldPackager {

	public MF_NUM() {
		super(LeftPadder.ZERO_PADDER,
									AsciiInterpreter.INSTANCE,
									NullPrefixer.INSTANCE);
	}
	public MF_NUM(int len, String description) {
		super(len, description,
									LeftPadder.ZERO_PADDER,
									AsciiInterpreter.INSTANCE,
									NullPrefixer.INSTANCE);
	}

}
