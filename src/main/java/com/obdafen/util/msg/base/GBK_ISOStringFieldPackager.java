package com.obdafen.util.msg.base;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOStringFieldPackager;
import org.jpos.iso.Interpreter;
import org.jpos.iso.Padder;
import org.jpos.iso.Prefixer;

/**
 * String field packager whose length counts GBK bytes, not characters, so the padded data of
 * the charset's padder (a byte length) is packed whole.
 */
public class GBK_ISOStringFieldPackager extends ISOStringFieldPackager {

	private static final String ENCODING = "GBK";
	private Padder padder;
	private Interpreter interpreter;
	private Prefixer prefixer;

	public GBK_ISOStringFieldPackager(int len, String description, Padder padder, Interpreter interpreter, Prefixer prefixer) {
		super(len, description, padder, interpreter, prefixer);
		this.padder = padder;
		this.interpreter = interpreter;
		this.prefixer = prefixer;
	}

	public byte[] pack(ISOComponent c) throws ISOException {
		// Packs with this packager's own length and GBK instead of the base class's character
		// count.
		return pack((String) c.getValue(), getLength(), ENCODING, padder, interpreter, prefixer);
	}

	/**
	 * Pads data to length bytes of the encoding, then writes the prefix and the encoded bytes.
	 */
	static byte[] pack(String data, int length, String encoding, Padder padder, Interpreter interpreter, Prefixer prefixer) throws ISOException {
		try {
			String paddedData = padder.pad(data, length);
			// The length prefix counts encoded bytes: two Chinese characters plus two ASCII
			// letters are 4 characters but 6 GBK bytes.
			int byteLen = paddedData.getBytes(encoding).length;
			// The buffer holds the prefix bytes first, then the data, so the data is written at
			// offset prefixer.getPackedLength().
			byte[] rawData = new byte[prefixer.getPackedLength() + interpreter.getPackedLength(byteLen)];
			prefixer.encodeLength(byteLen, rawData);
			interpreter.interpret(paddedData, rawData, prefixer.getPackedLength());
			return rawData;
		} catch (UnsupportedEncodingException e) {
			// Wrapped so that callers handle only ISOException.
			throw new ISOException(e);
		}
	}
}
