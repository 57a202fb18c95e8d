/*
 * Tests the terminated field packagers and the truncating UTF-8 padders of this package. tchars
 * builds one terminated packager per charset with a maximum length of 10 and a given end token,
 * and each test runs the same checks on all three.
 */
package com.obdafen.util.msg.base;

import static org.junit.Assert.assertEquals;

import org.jpos.iso.IF_TBASE;
import org.jpos.iso.ISOField;
import org.junit.Test;

/** Terminated and truncating field packagers of the three charsets. */
public class FieldPackagerTest {
	static IF_TBASE[] tchars(String token) {
		return new IF_TBASE[] { new GBK_MF_TCHAR(10, "f", token), new ISO88591_MF_TCHAR(10, "f", token), new UTF8_MF_TCHAR(10, "f", token) };
	}

	@Test
	public void endTokenFieldUnpacksAsPacked() throws Exception {
		for (IF_TBASE p : tchars("END")) {
			byte[] b = p.pack(new ISOField(0, "ABCEF"));
			ISOField f = new ISOField(0);
			// unpack reports 5 and returns ABCEF, the value that was packed.
			assertEquals(5, p.unpack(f, b, 0));
			assertEquals("ABCEF", f.getValue());
		}
	}

	@Test
	public void shortFieldKeepsTheMaximumLength() throws Exception {
		for (IF_TBASE p : tchars("|")) {
			// Unpacking a short field first must not shrink the limit: 7 characters plus the
			// 1-byte terminator then give 8.
			p.unpack(new ISOField(0), "AB|".getBytes("ISO-8859-1"), 0);
			ISOField f = new ISOField(0);
			assertEquals(8, p.unpack(f, "ABCDEFG|".getBytes("ISO-8859-1"), 0));
			assertEquals("ABCDEFG", f.getValue());
		}
	}

	@Test
	public void truncatingUtf8PaddersSplitNoCharacter() throws Exception {
		// a is one UTF-8 byte and each CJK character three, 7 bytes in all. Cutting to 5 keeps a
		// and the first CJK character (4 bytes) and pads one space, after for the right padder and
		// before for the left, rather than splitting the second character.
		assertEquals("a\u4e2d ", UTF8_RightTCharPadder.SPACE_PADDER.pad("a\u4e2d\u6587", 5));
		assertEquals(" a\u4e2d", UTF8_LeftTCharPadder.SPACE_PADDER.pad("a\u4e2d\u6587", 5));
	}
}
