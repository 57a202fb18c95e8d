package com.obdafen.util.msg;

import java.io.InputStream;

import org.jpos.iso.ISOBitMapPackager;
import org.jpos.iso.ISOException;
import org.jpos.iso.packager.GenericValidatingPackager;

/**
 * Body packager; subclasses set field values in pack() and turn received bytes back into fields in
 * unpack(), using the packager definition passed to the constructors.
 */
public abstract class BaseMsgBody extends GenericValidatingPackager {

	// jPOS 2.1.9 reads the packager XML with the SAX driver named by sax.parser (default: crimson)
	static { System.setProperty("sax.parser", System.getProperty("sax.parser", "org.apache.xerces.parsers.SAXParser")); }

	// GenericValidatingPackager loses emitBitmap="false" (its field initializer runs after the XML is
	// read): a bitmap is packed only where the layout defines one, as in ISOBasePackager
	@Override
	protected boolean emitBitMap() {
		return fld.length > 1 && fld[1] instanceof ISOBitMapPackager;
	}

	public BaseMsgBody() throws ISOException {
		super();
	}

	public BaseMsgBody(String fName) throws ISOException {
		super(fName);
	}

	public BaseMsgBody(InputStream input) throws ISOException {
		super(input);
	}

	/**
	 * 如果需要指定域的值，都在这个函数里指定
	 * @throws ISOException
	 */
	public abstract byte[] pack() throws ISOException;

	/**
	 * 如果没有特殊字段需要处理， super.unpack(bytes); override 为空即可 ps. GenericValidatingPackager 
	 * 的 unpack() 会根据 packager 的 xml，将收到的报文的 byte[] 数组 unpack 成一个 ISOMsg
	 * @throws ISOException
	 */
	public abstract void unpack(byte[] bytes) throws ISOException;

}
