/*
 * Holds the PIN-translation response body as an ordered field message whose layout text is read
 * from configuration under this class's simple name. unpack parses bytes into msg, validates it,
 * copies fields 0 to 3 into the fields the getters return, and logs each one with the PIN masked.
 * The setters write only into msg for pack and do not change what the getters return.
 */
package com.obdafen.channel.security;

import com.obdafen.util.configuration.Configuration;
import com.obdafen.util.msg.BaseMsgBody;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class FSCTranslatePINMsgBody extends BaseMsgBody {

	private static Logger logger = Logger.getLogger(FSCTranslatePINMsgBody.class);
	private static final String CSN = FSCTranslatePINMsgBody.class.getSimpleName();
	
	private ISOMsg msg = new ISOMsg();
	
	// 本地区号
	private String selfarea;
	// 交易名称
	private String tranname;
	// 返回码
	private String returncode;
	// PIN
	private String pin;
	
	public FSCTranslatePINMsgBody() throws ISOException {
		super(Configuration.getString(CSN));
		// From here on this object packs and unpacks msg using the layout passed to the base
		// class.
		msg.setPackager(this);
	}
	
	@Override
	public byte[] pack() throws ISOException {
		return msg.pack();
	}

	@Override
	public void unpack(byte[] bytes) throws ISOException {
		logger.info("开始解析[转换PIN接口中安全子系统返回报文中的报文体]");
		msg.unpack(bytes);
		// The validated message replaces msg, so the loop below reads only fields that passed
		// validation.
		msg = (ISOMsg) validate(msg);
		int clen = msg.getChildren().size();
		for(int i=0;i<clen;i++) {
			String fn = getFieldDescription(msg,i);
			// A non-string field value makes this cast throw ClassCastException.
			String fv = (String)msg.getValue(i);
			// lfv is what gets logged; it starts as the real value and is masked only for field 3.
			String lfv = fv;
			switch(i) {
			case 0:
				this.selfarea = fv;
				break;
			case 1:
				this.tranname = fv;
				break;
			case 2:
				this.returncode = fv;
				break;
			case 3:
				this.pin = fv;
				// PIN密文不写入日志
				lfv = "******";
			break;
			default:
			}
			// The pin field keeps the real value while the log shows asterisks.
			logger.info(new StringBuilder("域[").append(fn).append("]:[").append(lfv).append("]").toString());
		}
		logger.info("完成解析[转换PIN接口中安全子系统返回报文中的报文体]");		
	}
	
	
	public String getSelfarea() {
		return selfarea;
	}
	public String getTranname() {
		return tranname;
	}
	public String getReturncode() {
		return returncode;
	}
	public String getPin() {
		return pin;
	}
	public void setSelfarea(String selfarea) throws ISOException {
		msg.set(0, selfarea);
	}
	public void setTranname(String tranname) throws ISOException {
		msg.set(1, tranname);
	}
	public void setReturncode(String returncode) throws ISOException {
		msg.set(2, returncode);
	}
	public void setPin(String pin) throws ISOException {
		msg.set(3, pin);
	}
	
}
