/*
 * Declares a fixed-length UTF-8 text field packager with no length prefix that left-pads values
 * with spaces, its padder counting length in UTF-8 bytes.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class UTF8_MF_CHAR_LEFTSPACE extends UTF8_ISOStringFieldPackager {
    
    public UTF8_MF_CHAR_LEFTSPACE() {
        super(0, null, UTF8_LeftCharPadder.SPACE_PADDER, UTF8_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
    }

    public UTF8_MF_CHAR_LEFTSPACE(int len, String description) {
        super(len, description, UTF8_LeftCharPadder.SPACE_PADDER, UTF8_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
    }
}
