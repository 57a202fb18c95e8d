/*
 * Converts voice-channel messages between bytes and MessageData, using layouts, padding and host
 * settings from GWVoiceMsgCfg. Headers are fixed-width and cut by configured field lengths; bodies
 * are delimiter-separated and matched by position to the definition of the transaction named in
 * the header. unpackHeader has to run before unpackBody, which reads the body length field and the
 * delimiter from the stored header. packMessage rebuilds the header, computing the body length
 * itself.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.UT;

import org.apache.log4j.Logger;

public class VoiceMsgParser implements IMessageParser{

    public VoiceMsgParser(){}
    private Logger logger=Logger.getLogger("VoiceMsgParser");

    /**
     * The transaction code is ignored, so every transaction uses the single configured voice host,
     * port and timeout.
     */
    public String getMsgHostAddr(String txcode) {
    	return this.getHostAddr();
    }
    public int getMsgHostPort(String txcode){
    	return this.getHostPort();
    }
    public int getMsgHostTimeout(String txcode){
    	return this.getHostTimeout();
    }
    public String getHostAddr() {
        return GWVoiceMsgCfg.getHostAddr();
    }

    public int getHostPort() {
        return GWVoiceMsgCfg.getHostPort();
    }

    public int getHostTimeout() {
        return GWVoiceMsgCfg.getHostTimeout();
    }

    /**
     * The return code comes from a body field and the transaction code from a header field of the
     * same MessageData.
     */
    public String getMessageRetcode(MessageData msgData) {
        return msgData.getBodyField(GWConstant.C_MSG_CFG_MCRESPCODE);
    }
    
    public String getMessageTxcode(MessageData msgData) {
    	return msgData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
    }

    public boolean isSuccRetCode(String retCode) {
        return GWCommon.isSuccMCReturn(retCode);
    }

    /**
     * Looks up the transaction by the header's transaction code in GWVoiceMsgCfg and returns its
     * request or its response definition.
     */
    public GWMessage getMessageDefine(MessageData msgData, boolean isRequest) {
    	String txcode=msgData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
    	GWTransMsg tmsg=GWVoiceMsgCfg.getMessage(txcode);
    	GWMessage msg=null;
    	if(isRequest)
    		msg=tmsg.getRequestMessage();
    	else
    		msg=tmsg.getResponseMessage();
        return msg;
    }
    public int getReqMsgHeaderLength(){
    	return GWVoiceMsgCfg.getReqMsgHeaderLength();
    }
    public int getRespMsgHeaderLength(){
    	return GWVoiceMsgCfg.getRespMsgHeaderLength();
    }
        	
    /**
     * A header whose length differs from the configured length yields null rather than an
     * exception; any exception while decoding is rethrown as E017.
     */
    public MessageData unpackHeader(byte[] header, boolean isRequest) throws GWException {
        MessageData msg = null;
        try {
           	logger.debug("header["+(new String(header))+"]");    
        	int hlen=0;
        	if(isRequest)
        		hlen=this.getReqMsgHeaderLength();
        	else
        		hlen=this.getRespMsgHeaderLength();
        	
            if(header == null || header.length != hlen) return msg;
            int x = 0;
            msg = new MessageData();                        
            int fsize=0;
            if(isRequest)
            	fsize=GWVoiceMsgCfg.getReqHeaderFieldSize();
            else
            	 fsize=GWVoiceMsgCfg.getRespHeaderFieldSize();
            // Fields are taken in configuration order, each starting where the previous one ended:
            // with lengths 3 and 5, the second field covers bytes 3 to 8.
            for (int i = 0; i < fsize; i++) {            	
                GWMsgField field = null;
                if(isRequest)
                	field=GWVoiceMsgCfg.getReqHeaderField(i);
                else
                	field=GWVoiceMsgCfg.getRespHeaderField(i);
                String fieldValue = GWCommon.getStrFromBytes(header, 
                      x, 
                      x +field.getLength(),
                      field.getVarlen(),field.isHex());
                msg.addHeaderField(field.getName(), fieldValue);
                logger.debug("field["+field.getName()+"]=["+fieldValue+"]");
                x += field.getLength();
            }
        }
        catch (Exception ex) {
            throw new GWException("E017");
        }

        return msg;
    }

    /**
     * Needs msgData already holding the header, since the definition, the body length and the
     * delimiter all come from header fields.
     */
    public void unpackBody(byte[] body, MessageData msgData, boolean isRequest) throws
        GWException {
        try {
            GWMessage msg = this.getMessageDefine(msgData, isRequest);
            //取消息体长度            
            String flen = msg.getBodyLengthField();
            // A missing or non-numeric length field raises an exception here that the catch turns
            // into E016.
            int blen = Integer.parseInt(msgData.getHeaderField(flen).trim());
        	String delim=msgData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);
        	
            // The declared length counts bytes of the raw body, not characters of the decoded
            // string.
            if(msgData == null || body == null || body.length != blen) {
                throw new GWException("E016");
            }
            
            String[] st=UT.strSplit(new String(body),delim);
            logger.debug("字段数量:"+st.length+", 报文规定数量: "+msg.getBodyFieldSize());
            // A body with more or fewer parts than the definition has fields is rejected with
            // E018.
            if(st.length!=msg.getBodyFieldSize()) 
            	throw new GWException("E018");

            int i=0;//body业务字段访问索引
            for(int x=0; x<st.length; x++){
            	String fieldValue=st[x];
                GWMsgField field = msg.getBodyField(i);

                // The limit applies only to fields with a positive configured length and is
                // checked before any default replaces an empty value.
                if (field.getLength()>0 && fieldValue.length() > field.getLength()) {
                    throw new GWException("E019");
                }
                // An empty part keeps its empty value unless the field defines a non-empty
                // default.
                if ( (fieldValue == null || "".equals(fieldValue))
                    &&
                    ( !"".equals(field.getValue()) && field.getValue() != null)) {
                    fieldValue = field.getValue();//使用默认值
                    logger.debug("使用默认值["+field.getName()+"]=["+fieldValue+"]");
                }
                msgData.addBodyField(field.getName(),fieldValue);
                logger.debug("fieldname["+field.getName()+"], value["+fieldValue+"]");
                i++;               
            }

       }
        catch (Exception ex) {
        	ex.printStackTrace();
        	logger.debug("unpackBody error: "+ex.getMessage());
            // E018 and E019 raised above reach the caller as they are; any other error is E016.
            if (ex instanceof GWException)
                throw (GWException) ex;
            throw new GWException("E016");
        }
    }

    /**
     * Any exception during packing, such as a missing definition or a header field with no value
     * and no default, is reported as E020.
     */
    public byte[] packMessage(MessageData msgData,
                              boolean isRequest) throws GWException {
        try {
            String delim=msgData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);
            GWMessage msg = this.getMessageDefine(msgData, isRequest);
            
            // When msgData has no delimiter, the default of the response header's delimiter field
            // is used, even for requests.
            if(delim==null||"".equals(delim.trim())){
            	GWMsgField df=GWVoiceMsgCfg.getRespHeaderField(GWConstant.C_MSG_CFG_DELIM);
            	delim=df.getValue();
            }            
            //取body
            String body = "";
            for (int i=0; i<msg.getBodyFieldSize(); i++) {
                GWMsgField field = msg.getBodyField(i);
                String fieldValue = msgData.getBodyField(field.getName());
                if (fieldValue == null) fieldValue = "";
                else fieldValue=fieldValue.trim();
                // The last field gets no trailing delimiter, so a definition with N fields yields
                // N-1 delimiters; null values become empty strings and the others are trimmed.
                if((i)==msg.getBodyFieldSize()-1)
                	body+=fieldValue;
                else
                	body+=fieldValue+delim;
            }
            //取header
            String header = "";                        
            int fsize=0;
            if(isRequest)
            	fsize=GWVoiceMsgCfg.getReqHeaderFieldSize();
            else
            	 fsize=GWVoiceMsgCfg.getRespHeaderFieldSize();
            for (int i = 0; i < fsize; i++) {            	
                GWMsgField field = null;
                if(isRequest)
                	field=GWVoiceMsgCfg.getReqHeaderField(i);
                else
                	field=GWVoiceMsgCfg.getRespHeaderField(i);
                String fieldValue;
                fieldValue = msgData.getHeaderField(field.
                        getName());

                // The body length field is filled with the byte count of the body just built. If
                // that number has fewer or more digits than the field width, it is padded to the
                // width with the voice padding settings.
                if(GWConstant.C_MSG_CFG_BODYLEN.equals(field.getName())){
                	String fv=""+body.getBytes().length;
                	if(fv.getBytes().length!=field.getLength()){
                		header+=GWCommon.getPaddingStr(fv,
                                                                    GWVoiceMsgCfg.getPaddingAlign(),
                                                                    GWVoiceMsgCfg.getPaddingChar(),
                                                                    field.getLength());
                	}
                	else
                		header+=fv;
                }
                else{
                	// Empty header values take the configured default and are padded only when
                	// their byte length is not the field width.
                	if (fieldValue == null || "".equals(fieldValue)) {
                		fieldValue = field.getValue(); //使用默认值
                	}
                	if (fieldValue.getBytes().length == field.getLength())
                		header += fieldValue;
                	else
                		header += GWCommon.getPaddingStr(fieldValue,GWVoiceMsgCfg.getPaddingAlign(),
                        GWVoiceMsgCfg.getPaddingChar(),field.getLength());
                }
            }
                        
            // The message is the header immediately followed by the body, encoded with the
            // platform default charset.
            String msgstr=header+body;
            logger.debug("报文["+msgstr+"]");
            return msgstr.getBytes();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	logger.error("packMessage error: "+ex.getMessage());
            throw new GWException("E020");
        }
    }

}
