/*
 * Frames messages to and from the security subsystem with a header whose field 0 holds the body
 * length as text. setMsgBodyLength must be called before pack so the field is filled. unpack
 * parses and validates the header, then reads that field back into msgBodyLength, logging every
 * field it sees.
 */
package com.obdafen.channel.security;

import com.obdafen.util.configuration.Configuration;
import com.obdafen.util.msg.BaseMsgHeader;

import org.apache.log4j.Logger;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;

public class SCMsgHeader extends BaseMsgHeader {

	private static Logger logger = Logger.getLogger(SCMsgHeader.class);
	private static final String BLANK = "";
	private static final String CSN = SCMsgHeader.class.getSimpleName();
	
	private ISOMsg msg;

	@Override
	public void setMsgHeaderLength() {
		// The value is fixed at 4 and is set in the constructor before the packager is attached.
		this.msgHeaderLength = 4;
	}
	
	public SCMsgHeader() throws ISOException {
		super(Configuration.getString(CSN));
		setMsgHeaderLength();
		msg = new ISOMsg();
		msg.setPackager(this);
	}

	@Override
	public void setMsgBodyLength(int msgBodyLength) throws ISOException {
		this.msgBodyLength = msgBodyLength;
		// The length is stored as a decimal string: for example, 120 becomes "120", and the
		// configured layout encodes it.
		msg.set(0, msgBodyLength+BLANK);
	}
	
	@Override
	public byte[] pack() throws ISOException {
		return msg.pack();
	}

	@Override
	public void unpack(byte[] bytes) throws ISOException {
		logger.info("开始解析[和安全子系统通信的报文的报文头]");
		msg.unpack(bytes);
		// The validated result replaces msg before field 0 is read.
		msg = (ISOMsg) validate(msg);
		int clen = msg.getChildren().size();
		for(int i=0;i<clen;i++) {
			String fn = getFieldDescription(msg,i);
			String fv = (String)msg.getValue(i);
			switch(i) {
			case 0:
				// parseInt throws NumberFormatException when field 0 is not a plain decimal
				// number.
				this.msgBodyLength = Integer.parseInt(fv);
			break;
			default:
			}
			logger.info(new StringBuilder("域[").append(fn).append("]:[").append(fv).append("]").toString());	
		}
		logger.info("结束解析[和安全子系统通信的报文的报文头]");			
	}

}
