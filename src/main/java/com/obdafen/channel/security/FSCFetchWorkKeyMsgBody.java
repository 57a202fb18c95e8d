package com.obdafen.channel.security;

import com.obdafen.util.TextUtil;
import com.obdafen.util.configuration.Configuration;
import com.obdafen.util.msg.BaseMsgBody;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

/**
 * Body of the work-key response. The field layout comes from the packager configuration named
 * after this class, and unpack copies fields 0 to 5 into the getters by position.
 */
public class FSCFetchWorkKeyMsgBody extends BaseMsgBody {

	private static Logger logger = Logger.getLogger(FSCFetchWorkKeyMsgBody.class);
	private static final String CSN = FSCFetchWorkKeyMsgBody.class.getSimpleName();
	
	private ISOMsg msg = new ISOMsg();
	
	// 本地区号
	private String selfarea;
	// 交易名称
	private String tranname;
	// 返回码
	private String returncode;
	// 密钥类型
	private String keytype;
	// 校验值
	private String wkcv;
	// 密钥
	private String wk;
	
	/**
	 * The configuration key is the simple class name, so renaming the class changes which layout
	 * gets loaded.
	 */
	public FSCFetchWorkKeyMsgBody() throws ISOException {
		super(Configuration.getString(CSN));
		msg.setPackager(this);
	}
	
	@Override
	public byte[] pack() throws ISOException {
		return msg.pack();
	}

	@Override
	public void unpack(byte[] bytes) throws ISOException {
		logger.info("开始解析[签取工作密钥接口中安全子系统返回报文中的报文体]");
		msg.unpack(bytes);
		// Fields are read from the validated message returned here, not from the raw unpack
		// result.
		msg = (ISOMsg) validate(msg);
		int clen = msg.getChildren().size();
		// Only indexes 0 to 5 are stored. Any extra child field is logged but kept nowhere.
		for(int i=0;i<clen;i++) {
			String fn = getFieldDescription(msg,i);
			// The cast assumes every field in the layout unpacks as a String.
			String fv = (String)msg.getValue(i);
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
				this.keytype = fv;
				break;
			case 4:
                this.wkcv = fv;
	            break;
			case 5:
				this.wk = fv;
				// 工作密钥不写入日志
				lfv = "******";
			break;
			default:
			}
			// lfv is logged instead of fv so that the work key itself never reaches the log.
			logger.info(new StringBuilder("域[").append(fn).append("]:[").append(lfv).append("]").toString());
		}
		logger.info("完成解析[签取工作密钥接口中安全子系统返回报文中的报文体]");		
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
	 * @return the returncode
	 */
	public String getReturncode() {
		return returncode;
	}
	/**
	 * @return the keytype
	 */
	public String getKeytype() {
		return keytype;
	}
	/**
	 * @return the wkcv
	 */
	public String getWkcv() {
		return wkcv;
	}
	/**
	 * @return the wk
	 */
	public String getWk() {
		// Normalizes a copy of the raw key, so every call gives the same result.
		String wk = TextUtil.noNull(this.wk);
		int wkLen = wk.length();
		// 工作密钥以X开头且总长度为33/65/82时，去掉前面的一个字符X
		if(wk.startsWith("X") && (wkLen == 33 || wkLen == 65 || wkLen == 82)) {
			wk = wk.substring(1);
		}
		wkLen = wk.length();
		// 长度为16/32/48/64时直接返回
		if(wkLen == 16 || wkLen == 32 || wkLen == 48 || wkLen == 64) {
			return wk;
		}

		// 长度为65/81时，去掉中间的分隔字符
		if(wkLen == 65) {
			wk = wk.substring(0, 32) + wk.substring(32+1);
			return wk;
		} else if(wkLen == 81) {
			wk = wk.substring(0, 48) + wk.substring(48+1);
			return wk;
		}
		// 其余长度返回空字符串
		return "";
	}
	/**
	 * @param selfarea the selfarea to set
	 */
	public void setSelfarea(String selfarea) throws ISOException {
		// The setters only write into the outgoing ISOMsg and do not change the fields the getters
		// read; those are filled only by unpack.
		msg.set(0, selfarea);
	}
	/**
	 * @param tranname the tranname to set
	 */
	public void setTranname(String tranname) throws ISOException {
		msg.set(1, tranname);
	}
	/**
	 * @param returncode the returncode to set
	 */
	public void setReturncode(String returncode) throws ISOException {
		msg.set(2, returncode);
	}
	/**
	 * @param keytype the keytype to set
	 */
	public void setKeytype(String keytype) throws ISOException {
		msg.set(3, keytype);
	}
	/**
	 * @param wkcv the wkcv to set
	 */
	public void setWkcv(String wkcv) throws ISOException {
		msg.set(4, wkcv);
	}
	/**
	 * @param wk the wk to set
	 */
	public void setWk(String wk) throws ISOException {
		msg.set(5, wk);
	}

	/**
	 * Runs the same normalization on a sample 82-character value and prints each stage. Like
	 * getWk, it does not change any field.
	 */
	public static void main(String arg[]) {
		String wk = "X3A09A555075E6682F393F1B3F7CAD76096A1FD933468EA49X6509B8335B581E8ED7BE4F01537D44E7";
		wk = TextUtil.noNull(wk);
		int wkLen = wk.length();
		System.out.println(wkLen);
		// 工作密钥以X开头且总长度为33/65/82时，去掉前面的一个字符X
		if(wk.startsWith("X") && (wkLen == 33 || wkLen == 65 || wkLen == 82)) {
			wk = wk.substring(1);
		}
		wkLen = wk.length();
		// 长度为65/81时，去掉中间的分隔字符
		if(wkLen == 16 || wkLen == 32 || wkLen == 48 || wkLen == 64) {
			System.out.println(new StringBuilder("[").append(wk).append("]").toString());
		} else if(wkLen == 65) {
			wk = wk.substring(0, 32) + wk.substring(32+1);
			System.out.println(new StringBuilder("[").append(wk).append("]").toString());
		} else if(wkLen == 81) {
			wk = wk.substring(0, 48) + wk.substring(48+1);
			System.out.println(new StringBuilder("[").append(wk).append("]").toString());
		} else {
			System.out.println("[]");
		}
	}
}
