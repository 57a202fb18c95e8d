/*
 * Packs a string field through the shared GBK_ISOStringFieldPackager.pack with ISO-8859-1, so the
 * padded value's byte count goes into the length prefix. This class does not override unpacking,
 * so the jPOS superclass's version is used.
 */
package com.obdafen.util.msg.base;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOStringFieldPackager;
import org.jpos.iso.Interpreter;
import org.jpos.iso.Padder;
import org.jpos.iso.Prefixer;

/**
 * String field packager whose length counts ISO-8859-1 bytes, not characters.
 */
public class ISO88591_ISOStringFieldPackager extends ISOStringFieldPackager {

	private static final String ENCODING = "ISO-8859-1";
	/**
	 * These keep the constructor's collaborators because the shared static pack takes them as
	 * arguments, not from the superclass.
	 */
	private Padder padder;
	private Interpreter interpreter;
	private Prefixer prefixer;

	public ISO88591_ISOStringFieldPackager(int len, String description, Padder padder, Interpreter interpreter, Prefixer prefixer) {
		super(len, description, padder, interpreter, prefixer);
		this.padder = padder;
		this.interpreter = interpreter;
		this.prefixer = prefixer;
	}

	public byte[] pack(ISOComponent c) throws ISOException {
		return GBK_ISOStringFieldPackager.pack((String) c.getValue(), getLength(), ENCODING, padder, interpreter, prefixer);
	}
}
