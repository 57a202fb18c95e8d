/*
 * Declares a fixed-length UTF-8 text field packager with no length prefix that right-pads values
 * with '0', its padder counting length in UTF-8 bytes.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.NullPrefixer;

public class UTF8_MF_CHAR_RIGHTZERO extends UTF8_ISOStringFieldPackager {
    
    public UTF8_MF_CHAR_RIGHTZERO() {
        super(0, null, UTF8_RightCharPadder.ZERO_PADDER, UTF8_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
    }

    public UTF8_MF_CHAR_RIGHTZERO(int len, String description) {
        super(len, description, UTF8_RightCharPadder.ZERO_PADDER, UTF8_Interpreter.INSTANCE, NullPrefixer.INSTANCE);
    }
}
