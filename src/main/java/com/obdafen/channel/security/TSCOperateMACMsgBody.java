/*
 * Builds and parses the body of a MAC request to the security subsystem. The body is kept in a
 * jPOS ISOMsg that uses this object as its packager, with the field layout read from configuration
 * under the class's simple name. Setters write fields 0 to 4 straight into the ISOMsg. The getters
 * return String fields that only unpack fills, so values set before packing cannot be read back
 * through them. unpack parses the bytes, runs them through validate, then copies each field by
 * position and logs it.
 */
package com.obdafen.channel.security;

import com.obdafen.util.Charset;
import com.obdafen.util.configuration.Configuration;
import com.obdafen.util.msg.BaseMsgBody;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class TSCOperateMACMsgBody extends BaseMsgBody {
	private static Logger logger = Logger.getLogger(TSCOperateMACMsgBody.class);
	private static final String BLANK = "";
	
	/**
	 * Configuration key for the packager definition handed to the superclass constructor.
	 */
	private static final String CSN = TSCOperateMACMsgBody.class.getSimpleName();
	
	private ISOMsg msg = new ISOMsg();
	
	/** 私有域 */
	private String selfarea;
	
	/** 交易码 */
	private String tranname;
	
	/** 终端号 */
	private String termid;
	
	/** 密钥类型 */
	private String keytype;
	
	/** MAC明文 */
	private String macplaintext;

	public TSCOperateMACMsgBody() throws ISOException {
		super(Configuration.getString(CSN));
		
		msg.setPackager(this);
		
		// Private area and MAC plaintext start empty so both are present in the packed body when
		// the caller leaves them unset.
		setSelfarea(BLANK);
		setMacplaintext(BLANK);
	}

	@Override
	public byte[] pack() throws ISOException {
		return msg.pack();
	}

	@Override
	public void unpack(byte[] b) throws ISOException {
		logger.info("开始解析[MAC运算接口中向安全子系统请求的报文中的报文体]");
		
		msg.unpack(b);
		
		// The validated message replaces msg, so later packs and setters act on whatever validate
		// returned.
		msg = (ISOMsg) validate(msg);
		
		int clen = msg.getChildren().size();
		
		// Position alone decides the target field; an index of 5 or above is logged but stored
		// nowhere.
		for (int i = 0; i < clen; ++i) {
			String fn = this.getFieldDescription(msg, i);
			String fv = (String) msg.getValue(i);
			
			switch (i) {
				case 0 : {
					selfarea = fv;
					
					break;
				}
				case 1 : {
					tranname = fv;
					
					break;
				}
				case 2 : {
					termid = fv;
					
					break;
				}
				case 3 : {
					keytype = fv;
					
					break;
				}
				case 4 : {
					macplaintext = fv;
					
					break;
				}
			}
			
			logger.info(new StringBuilder("域[").append(fn).append("]:[").append(fv).append("]").toString());
		}
		
		logger.info("完成解析[MAC运算接口中向安全子系统请求的报文中的报文体]");
	}

	public String getSelfarea() {
		return selfarea;
	}

	public String getTranname() {
		return tranname;
	}

	public String getTermid() {
		return termid;
	}

	public String getKeytype() {
		return keytype;
	}

	public String getMacplaintext() {
		return macplaintext;
	}

	public void setSelfarea(String selfarea) throws ISOException {
		this.msg.set(0, selfarea);
	}

	public void setTranname(String tranname) throws ISOException {
		this.msg.set(1, tranname);
	}

	public void setTermid(String termid) throws ISOException {
		this.msg.set(2, termid);
	}

	public void setKeytype(String keytype) throws ISOException {
		this.msg.set(3, keytype);
	}

	public void setMacplaintext(String macplaintext) throws ISOException {
		this.msg.set(4, macplaintext);
	}
	
	/**
	 * Prints the hex constant after turning it into bytes and decoding them with the platform
	 * default charset.
	 */
	public static void main(String[] args){
		String str = "" +
			"0200302004C030C0981100000000000001000010030502100006378766991139301003D0312501000000000000000104930487669911393010030D099000050076690860347602803000000312010000000000000000000000000000000000000000000131333638323031343030313538343036303132303830373135365347BF51DCD29D2C1000000000000000000822000600";
		
		System.out.println(new StringBuilder("[").append(new String(Charset.hexToBytes(str))).append("]").toString());
	}
}
