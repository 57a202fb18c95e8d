package com.obdafen.channel.security;

import com.obdafen.util.configuration.Configuration;
import com.obdafen.util.msg.BaseMsgBody;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

/**
 * Body of the work-key request. Unlike the response, field 2 is the key type and field 3 is the
 * terminal id.
 */
public class TSCFetchWorkKeyMsgBody extends BaseMsgBody {

	private static Logger logger = Logger.getLogger(TSCFetchWorkKeyMsgBody.class);
	private static final String BLANK = "";
	private static final String CSN = TSCFetchWorkKeyMsgBody.class.getSimpleName();
	
	private ISOMsg msg = new ISOMsg();
	
	// 本地区号
	private String selfarea;
	// 交易名称
	private String tranname;
	// 密钥类型
	private String keytype;
	// 终端号
	private String termid;
	// 校验值
	private String wkcv;
	
	/**
	 * Fields 0 and 4 start out empty so that the request can be packed even if a caller never sets
	 * them.
	 */
	public TSCFetchWorkKeyMsgBody() throws ISOException {
		super(Configuration.getString(CSN));
		msg.setPackager(this);
		setSelfarea(BLANK);
		setWkcv(BLANK);
	}
	
	@Override
	public byte[] pack() throws ISOException {
		return msg.pack();
	}

	@Override
	public void unpack(byte[] bytes) throws ISOException {
		logger.info("开始解析[签取工作密钥接口中向安全子系统请求的报文中的报文体]");
		msg.unpack(bytes);
		// Fields are read from the validated message, not from the raw unpack result.
		msg = (ISOMsg) validate(msg);
		int clen = msg.getChildren().size();
		for(int i=0;i<clen;i++) {
			String fn = getFieldDescription(msg,i);
			String fv = (String)msg.getValue(i);
			switch(i) {
			case 0:
				this.selfarea = fv;
				break;
			case 1:
				this.tranname = fv;
				break;
			case 2:
				this.keytype = fv;
				break;
			case 3:
				this.termid = fv;
				break;
			case 4:
				this.wkcv = fv;
			break;
			default:
			}
			logger.info(new StringBuilder("域[").append(fn).append("]:[").append(fv).append("]").toString());
		}
		logger.info("完成解析[签取工作密钥接口中向安全子系统请求的报文中的报文体]");		
	}
	/**
	 * @return the selfarea
	 */
	public String getSelfarea() {
		return selfarea;
	}
	/**
	 * @return the tranname
	 */
	public String getTranname() {
		return tranname;
	}
	/**
	 * @return the keytype
	 */
	public String getKeytype() {
		return keytype;
	}
	/**
	 * @return the termid
	 */
	public String getTermid() {
		return termid;
	}
	/**
	 * @return the wkcv
	 */
	public String getWkcv() {
		return wkcv;
	}
	/**
	 * @param selfarea the selfarea to set
	 */
	public void setSelfarea(String selfarea) throws ISOException {
		// Setters write only to the outgoing ISOMsg. The getters return what unpack stored, so a
		// value set here is not returned by its getter.
		msg.set(0, selfarea);
	}
	/**
	 * @param tranname the tranname to set
	 */
	public void setTranname(String tranname) throws ISOException {
		msg.set(1, tranname);
	}
	/**
	 * @param keytype the keytype to set
	 */
	public void setKeytype(String keytype) throws ISOException {
		msg.set(2, keytype);
	}
	/**
	 * @param termid the termid to set
	 */
	public void setTermid(String termid) throws ISOException {
		msg.set(3, termid);
	}
	/**
	 * @param wkcv the wkcv to set
	 */
	public void setWkcv(String wkcv) throws ISOException {
		msg.set(4, wkcv);
	}
	
	
}
