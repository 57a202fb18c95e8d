/*
 * Packs a GBK text field that ends with a token instead of carrying a length prefix. pack writes
 * the data followed by the token, and treats the token END as an empty terminator. unpack reads
 * bytes up to the first byte that matches the token. When there is no token, or the token is END,
 * it reads to the end of the buffer instead.
 */
package com.obdafen.util.msg.base;

import com.obdafen.util.msg.util.MessageUtil;

import java.io.UnsupportedEncodingException;

import org.jpos.iso.IF_TBASE;
import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;

public class GBK_MF_TCHAR extends IF_TBASE {

	private static final String ENCODING = "GBK";
	private static final String TOKEN_END = "END";
	private static final String BLANK = "";

	public GBK_MF_TCHAR() {
	}

	public GBK_MF_TCHAR(int len, String description) {
		super(len, description);
	}

	public GBK_MF_TCHAR(int len, String description, String token) {
		super(len, description, token);
	}

	@Override
	public byte[] pack(ISOComponent c) throws ISOException {
		try {
			String data = (String) c.getValue();
			int dataLen = data.getBytes(ENCODING).length;

			// The limit counts GBK bytes, not characters, so two Chinese characters use 4 of it.
			if (dataLen > getLength()) {
				throw new ISOException("Field length " + dataLen + " too long. Max: " + getLength());
			}

			String token = getToken();
			if (TOKEN_END.equals(token)) {
				token = BLANK;
			}
			String s = data + token;

			return s.getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new ISOException(e);
		}
	}

	@Override
	public int unpack(ISOComponent c, byte[] b, int offset) throws ISOException {
		try {
			int blen = b.length;

			String token = getToken();
			// With no token, or END (which pack writes as nothing), the field takes every remaining
			// byte, so such a field can only come last.
			if (MessageUtil.isEmptyButNotTab(token) || TOKEN_END.equals(token)) {
				// 如果没有 token，只能把该域后面全部拿到该域了
				int len = blen - offset;
				byte[] newb = new byte[len];
				for (int i = 0; i < len; i++) {
					newb[i] = b[i + offset];
				}
				String s = new String(newb, ENCODING);
				c.setValue(s);
				return len;
			}

			// Only the token's first byte is searched for. With token '|' and bytes "AB|CD" at
			// offset 0, the scan stops at index 2, so the value is "AB".
			byte tokenbyte = token.getBytes()[0];
			int newoffset = -1;
			for (newoffset = offset; newoffset < blen; newoffset++) {
				if (b[newoffset] == tokenbyte) {
					break;
				}
			}

			// If no token byte is found, newoffset equals blen and the rest of the buffer becomes
			// the value, still checked against the field length.
			int length = newoffset - offset;
			checkLength(length, getLength());

			byte[] newb = new byte[length];
			for (int i = 0; i < length; i++) {
				newb[i] = b[offset + i];
			}
			String s = new String(newb, ENCODING);
			c.setValue(s);
			// The consumed count includes the token when it was found: 5 data bytes with a
			// 1-character token returns 6.
			return newoffset < blen ? length + getToken().length() : length;
		} catch (UnsupportedEncodingException e) {
			throw new ISOException(e);
		}
	}

	@Override
	public int getMaxPackedLength() {
		// This leaves room for the longest value plus its token.
		return getLength() + getToken().length();
	}

	protected void checkLength(int len, int maxLength) throws ISOException {
		if (len > maxLength) {
			throw new ISOException("Field length " + len + " too long. Max: " + getLength());
		}
	}

}
