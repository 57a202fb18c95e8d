/*
 * Converts terminal messages between bytes and MessageData using field layouts from
 * GWTermMsgConfig. The header is fixed-width and is cut by configured field lengths; the body is a
 * delimiter-separated list whose parts are matched by position to the transaction's definition.
 * unpackHeader has to run first, because unpackBody and packMessage read the transaction code,
 * body length and delimiter from the header fields it stores. Failures surface as GWException
 * codes E016 to E020.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;

import org.apache.log4j.Logger;

public class TermMsgParser implements IMessageParser{        
    private Logger logger=Logger.getLogger("TermMsgParser");
    public TermMsgParser() {
    }
    /**
     * Per-transaction host settings come straight from GWTermMsgConfig; the argument-free getters
     * below return the MC host instead.
     */
    public String getMsgHostAddr(String txcode) {
    	return GWTermMsgConfig.getMsgHostAddr(txcode);
    }
    public int getMsgHostPort(String txcode){
    	return GWTermMsgConfig.getMsgHostPort(txcode);
    }
    public int getMsgHostTimeout(String txcode){
    	return GWTermMsgConfig.getMsgHostTimeout(txcode);
    }
    public String getHostAddr() {
    	return GWTermMsgConfig.getMsgMCHost();
    }    
    public int getHostPort(){
    	return GWTermMsgConfig.getMsgMCPort();    	
    }    
    public int getHostTimeout(){
    	return GWTermMsgConfig.getMsgMCTimeout();
    }        
    /**
     * The return code is read from a body field, so it is present only once the body fields have
     * been filled, for example by unpackBody.
     */
    public String getMessageRetcode(MessageData msgData){
        return msgData.getBodyField(GWConstant.C_MSG_CFG_MCRESPCODE);
    }
    public String getMessageTxcode(MessageData msgData){
    	return msgData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
    }
    public boolean isSuccRetCode(String retCode){
        return GWCommon.isSuccMCReturn(retCode);
    }
    public int getReqMsgHeaderLength(){
    	return GWTermMsgConfig.getReqMsgHeaderLength();
    }
    public int getRespMsgHeaderLength(){
    	return GWTermMsgConfig.getRespMsgHeaderLength();
    }    
    /**
     * The header must be exactly the configured request or response header length; otherwise null
     * is returned without an exception. Any exception while decoding becomes E017.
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
            	fsize=GWTermMsgConfig.getReqHeaderFieldSize();
            else
            	 fsize=GWTermMsgConfig.getRespHeaderFieldSize();
            // Each configured field takes field.getLength() bytes from offset x, so fields are
            // read back to back in configuration order. For example, lengths 4 and 4 take bytes 0
            // to 4 and then 4 to 8. The varlen and hex flags are passed through unchanged.
            for (int i = 0; i < fsize; i++) {            	
                GWMsgField field = null;
                if(isRequest)
                	field=GWTermMsgConfig.getReqHeaderField(i);
                else
                	field=GWTermMsgConfig.getRespHeaderField(i);
                  String fieldValue = GWCommon.getStrFromBytes(header, x, x + field.getLength(),field.getVarlen(),field.isHex());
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
     * Splits the body on the header's delimiter and stores each piece under the body field at the
     * same position in the transaction definition.
     */
    public void unpackBody(byte[] body, MessageData msgData, boolean isRequest) throws
        GWException {
        try {
            GWMessage msg = this.getMessageDefine(msgData, isRequest);
            //取消息体长度
            String flen = msg.getBodyLengthField();
            // The header field named by the definition holds the body length as decimal text. It
            // is trimmed so that padding around the digits does not break parseInt, and a
            // non-numeric value ends as E016 in the catch.
            int blen = Integer.parseInt(msgData.getHeaderField(flen).trim());
        	String delim=msgData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);
        	
            // The length is compared in bytes of the raw body, so a multi-byte character counts
            // more than once.
            if(msgData == null || body == null || body.length != blen) {
                throw new GWException("E016");
            }
            String[] st=UT.strSplit(new String(body),delim);
            logger.debug("字段数量:"+st.length+", 报文规定数量: "+msg.getBodyFieldSize());
            // The piece count must equal the configured field count exactly, so one extra or
            // missing delimiter gives E018.
            if(st.length!=msg.getBodyFieldSize()) 
            	throw new GWException("E018");

            int i=0;            
            for(int x=0; x<st.length; x++){
            	String fieldValue=st[x];
                GWMsgField field = msg.getBodyField(i);
                // A configured length of zero or less disables this check. The limit counts chars,
                // not bytes, and it runs before the default is applied, so a longer default still
                // passes.
                if (field.getLength()>0 && fieldValue.length() > field.getLength()) {
                    throw new GWException("E019");
                }
                // Only an empty piece is replaced, and only when the field has a non-empty
                // default; otherwise the empty string is stored as it is.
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
            // E018 and E019 raised above reach the caller as they are; every other failure is E016.
            if (ex instanceof GWException)
                throw (GWException) ex;
            throw new GWException("E016");
        }
    }

    /**
     * The body is built first because the header's body length is computed from it. Any failure,
     * such as a missing definition or a null default, is reported as E020.
     */
    public byte[] packMessage(MessageData msgData,
                              boolean isRequest) throws GWException {
        try {
            String delim=msgData.getHeaderField(GWConstant.C_MSG_CFG_DELIM);
            GWMessage msg = this.getMessageDefine(msgData, isRequest);
            
            // Without a delimiter in msgData, the default of the response header's delimiter field
            // is used, for requests as well.
            if(delim==null||"".equals(delim.trim())){
            	GWMsgField df=GWTermMsgConfig.getRespHeaderField(GWConstant.C_MSG_CFG_DELIM);
            	delim=df.getValue();
            }
            //取body
            String body = "";
            for (int i=0; i<msg.getBodyFieldSize(); i++) {
                GWMsgField field = msg.getBodyField(i);
                String fieldValue = msgData.getBodyField(field.getName());                
                if (fieldValue == null) fieldValue = "";
                else fieldValue=fieldValue.trim();
                
                // The delimiter goes between fields and not after the last one, so fields a, b, c
                // with delimiter | give a|b|c. Missing values become empty and the others are
                // trimmed.
                if((i)==msg.getBodyFieldSize()-1)
                	body+=fieldValue;
                else
                	body+=fieldValue+delim;
            }
            
            //取header
            String header = "";                        
            int fsize=0;
            if(isRequest)
            	fsize=GWTermMsgConfig.getReqHeaderFieldSize();
            else
            	 fsize=GWTermMsgConfig.getRespHeaderFieldSize();
            for (int i = 0; i < fsize; i++) {                
                GWMsgField field = null;
                if(isRequest)
                	field=GWTermMsgConfig.getReqHeaderField(i);
                else
                	field=GWTermMsgConfig.getRespHeaderField(i);
                String fieldValue;
                fieldValue = msgData.getHeaderField(field.getName());

                // The body length is never taken from msgData; it is the byte count of the body
                // built above. For example, a 37-byte body in a 4-byte field gives 37, padded to
                // width 4 with the configured padding char and alignment.
                if(GWConstant.C_MSG_CFG_BODYLEN.equals(field.getName())){
                	String fv=""+body.getBytes().length;
                	if(fv.getBytes().length!=field.getLength()){
                		header+=GWCommon.getPaddingStr(fv,
                                                                    GWTermMsgConfig.getPaddingAlign(),
                                                                    GWTermMsgConfig.getPaddingChar(),
                                                                    field.getLength());
                	}
                	else
                		header+=fv;
                }
                else{
                	// Other header fields fall back to their configured default when empty, and
                	// they are padded only when their byte length differs from the field width.
                	if (fieldValue == null || "".equals(fieldValue)) {
                		fieldValue = field.getValue(); //使用默认值
                	}
                	if (fieldValue.getBytes().length == field.getLength())
                		header += fieldValue;
                	else
                		header += GWCommon.getPaddingStr(fieldValue,GWTermMsgConfig.getPaddingAlign(),
                        GWTermMsgConfig.getPaddingChar(),field.getLength());
                }
            }
                        
            // Header and body are joined with no separator and encoded with the platform default
            // charset.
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

    /**
     * Picks the request or response definition of the transaction named by the header's
     * transaction code field.
     */
    public GWMessage getMessageDefine(MessageData msgData,
                                      boolean isRequest) {
    	String txcode=msgData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
    	GWTransMsg tmsg=GWTermMsgConfig.getMessage(txcode);
    	GWMessage msg=null;
    	if(isRequest)
    		msg=tmsg.getRequestMessage();
    	else
    		msg=tmsg.getResponseMessage();
        return msg;
    }
    
    
    /**
     * Loads the XML configuration from the xmlPath property first, because every layout lookup
     * reads it. It then decodes a sample request and response and re-encodes the response.
     */
    public static void main(String[] args) throws GWException {
    	String xmlPath=PropertiesUtil.getString("xmlPath");  
    	XmlConfigLoader.loadConfig(xmlPath); 
    	TermMsgParser p=new TermMsgParser();
    	byte[] header=(new String("!061|0206")).getBytes();
    	MessageData m=p.unpackHeader(header,true);
    	byte[] body=(new String("0001|00|custno12341234|cardno12341234|123456|QWERRTXCBQRTWTY|ZXCV23|9999.99|1qr3214dfb|5.12|12241234=1324=1234=1234=124=14|1234=1234=124=1234=12=34=124=12=34=1234|teacct1234|mctype|20070913|01|0|13900000000")).getBytes();
    	p.unpackBody(body,m,true);
    	m.debug();
    	
    	byte[] pheader=(new String("!061|0134")).getBytes();
    	byte[] pbody=(new String("0000|00|123456|123456|123.00|123.00|1234|20070913|091301|0913|1234|1234|zxcvasdfqer|1234xzcv|12341234|00001|是我|1241234|12341243|memo")).getBytes();
    	MessageData rm=p.unpackHeader(pheader,false);
    	p.unpackBody(pbody,rm,false);
    	rm.debug();
    	
    	byte[] b=p.packMessage(rm,false);
    	System.out.println("["+new String(b)+"]");
    }
}
