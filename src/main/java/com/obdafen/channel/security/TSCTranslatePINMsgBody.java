/*
 * Builds and parses the body of a PIN-translation request the same way the MAC body does. It is an
 * ISOMsg packed by this object with a configured layout; setters write fields 0 to 6 directly, and
 * getters expose only what unpack stored. The field order is private area, transaction code, and
 * two terminal IDs each followed by a PAN, with the PIN last at index 6.
 */
package com.obdafen.channel.security;

import com.obdafen.util.configuration.Configuration;
import com.obdafen.util.msg.BaseMsgBody;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class TSCTranslatePINMsgBody extends BaseMsgBody {
	private static Logger logger = Logger.getLogger(TSCTranslatePINMsgBody.class);
	private static final String BLANK = "";
	
	private static final String CSN = TSCTranslatePINMsgBody.class.getSimpleName();
	
	private ISOMsg msg = new ISOMsg();
	
	/** 私有域 */
	private String selfarea;
	
	/** 交易码 */
	private String tranname;
	
	/** 工作密钥1对应的终端号 */
	private String wk1_termid;
	
	/** PAN1 */
	private String pan1;
	
	/** 工作密钥2对应的终端号 */
	private String wk2_termid;
	
	/** PAN2 */
	private String pan2;
	
	/** PIN */
	private String pin;

	public TSCTranslatePINMsgBody() throws ISOException {
		// The packager layout comes from configuration under this class's simple name, so the
		// indices 0 to 6 used below must match that entry.
		super(Configuration.getString(CSN));
		
		msg.setPackager(this);
		
		// Every field but wk1_termid starts out empty, so it is present in the packed body even
		// when left unset and the fields after it keep their places.
		setSelfarea(BLANK);
		setPan1(BLANK);
		setWk2_termid(BLANK);
		setPan2(BLANK);
		setPin(BLANK);
	}

	@Override
	public byte[] pack() throws ISOException {
		return msg.pack();
	}

	@Override
	public void unpack(byte[] b) throws ISOException {
		logger.info("开始解析[转换PIN接口中向安全子系统请求的报文中的报文体]");
		
		msg.unpack(b);
		
		// The validated result replaces msg, so the field copies below and any later pack use it.
		msg = (ISOMsg) validate(msg);
		
		int clen = msg.getChildren().size();
		
		// Each value is cast to String before it is stored, so a field holding a non-string value
		// fails with ClassCastException.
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
					wk1_termid = fv;
					
					break;
				}
				case 3 : {
					pan1 = fv;
					
					break;
				}
				case 4 : {
					wk2_termid = fv;
					
					break;
				}
				case 5 : {
					pan2 = fv;
					
					break;
				}
				case 6 : {
					pin = fv;
					
					break;
				}
			}
			
			/* PIN 域的内容不写入日志 */
			logger.info(new StringBuilder("域[").append(fn).append("]:[").append(i == 6 ? "******" : fv).append("]").toString());
		}
		
		logger.info("完成解析[转换PIN接口中向安全子系统请求的报文中的报文体]");
	}

	public String getSelfarea() {
		return selfarea;
	}

	public String getTranname() {
		return tranname;
	}

	public String getWk1_termid() {
		return wk1_termid;
	}

	public String getPan1() {
		return pan1;
	}

	public String getWk2_termid() {
		return wk2_termid;
	}

	public String getPan2() {
		return pan2;
	}

	public String getPin() {
		return pin;
	}

	public void setSelfarea(String selfarea) throws ISOException {
		this.msg.set(0, selfarea);
	}

	public void setTranname(String tranname) throws ISOException {
		this.msg.set(1, tranname);
	}

	public void setWk1_termid(String wk1_termid) throws ISOException {
		this.msg.set(2, wk1_termid);
	}

	public void setPan1(String pan1) throws ISOException {
		this.msg.set(3, pan1);
	}

	public void setWk2_termid(String wk2_termid) throws ISOException {
		this.msg.set(4, wk2_termid);
	}

	public void setPan2(String pan2) throws ISOException {
		this.msg.set(5, pan2);
	}

	/**
	 * Field 6 is the one unpack masks in its log output.
	 */
	public void setPin(String pin) throws ISOException {
		this.msg.set(6, pin);
	}

}
