/*
 * Encodes and decodes a framed text message whose body layout comes from TermMsgParser's message
 * definition for the given MessageData. A 5-byte header holds a one-byte identity and the body
 * length in decimal. unpackBody slices the body into named fields, and packMessage joins them
 * behind a 4-digit length between the C_HEADER and C_ENDER bytes. The routing and header-length
 * getters return null or 0.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.PropertiesUtil;

import org.apache.log4j.Logger;

public class IDMsgParser implements IMessageParser {
    private Logger logger = Logger.getLogger("IDMsgParser");

    /**
     * Frame bytes that packMessage writes at the first and last positions of every packed message.
     */
    private static final int C_HEADER = 1;
    private static final int C_ENDER = 3;

    public String getMsgHostAddr(String txcode) {
        return null;
    }

    public int getMsgHostPort(String txcode) {
        return 0;
    }

    public int getMsgHostTimeout(String txcode) {
        return 0;
    }

    public String getHostAddr() {
        return null;
    }

    public int getHostPort() {
        return 0;
    }

    public int getHostTimeout() {
        return 0;
    }

    public String getMessageRetcode(MessageData msgData) {
        return "Retcode";
    }

    public String getMessageTxcode(MessageData msgData) {
        return null;
    }

    public boolean isSuccRetCode(String retCode) {
        // Only the exact string "0000" counts as success; null gives false.
        return "0000".equals(retCode);
    }

    public GWMessage getMessageDefine(MessageData msgData, boolean isRequest) {
        return null;
    }

    public int getReqMsgHeaderLength() {
        return 0;
    }

    public int getRespMsgHeaderLength() {
        return 0;
    }

    public MessageData unpackHeader(byte[] header, boolean isRequest) throws GWException {
        MessageData msg = null;
        // Any header other than exactly 5 bytes is rejected with E021; non-digit length bytes make
        // parseInt throw NumberFormatException instead.
        if (header.length != 5) {
            throw new GWException("E021");
        }
        msg = new MessageData();
        // Concatenating a byte with "" gives its numeric value, so an ASCII '1' is stored as "49".
        // The caller's array is then altered in place.
        msg.addHeaderField("identity", header[0] + "");
        // 首字节为标识，置'0'后整个头即为报文体长度
        header[0] = '0';
        // Example: "10044" becomes "00044" and gives a body length of 44.
        int bodyLength = Integer.parseInt(new String(header));
        msg.addHeaderField("bodyLength", bodyLength + "");
        return msg;
    }

    public void unpackBody(byte[] body, MessageData msgData, boolean isRequest) throws GWException {
        TermMsgParser tparser = new TermMsgParser();
        GWMessage msg = tparser.getMessageDefine(msgData, isRequest);
        int start = 0;
        // start advances by each field's configured length even when the field was left empty, so
        // later offsets never shift.
        for (int i = 0; i < msg.getBodyFieldSize(); i++) {
            GWMsgField field = msg.getBodyField(i);
            String fieldValue = "";
            if (!"var".equals(field.getType())) {
                // A fixed field that would run past the end of the body becomes empty instead of
                // being cut short.
                if (start + field.getLength() > body.length) {
                    fieldValue = "";
                } else {
                    fieldValue = GWCommon.getStrFromBytes(body, start, start + field.getLength(), 0, false);
                }
            } else {
                if (start > body.length) {
                    fieldValue = "";
                } else {
                    // A var field takes every byte from start to the end, decoded with the
                    // platform default charset; when start equals the body length it is empty.
                    fieldValue = new String(body, start, body.length - start);
                }
            }
            msgData.addBodyField(field.getName(), fieldValue);
            logger.info("field[" + field.getName() + "]=[" + fieldValue + "]");
            start += field.getLength();
        }

    }

    public byte[] packMessage(MessageData msgData, boolean isRequest) throws GWException {
        TermMsgParser tparser = new TermMsgParser();
        GWMessage msg = tparser.getMessageDefine(msgData, isRequest);
        String sbody = "";
        for (int i = 0; i < msg.getBodyFieldSize(); i++) {
            GWMsgField field = msg.getBodyField(i);
            String value = msgData.getBodyField(field.getName());
            // The message's value is used when it is non-blank or the field has no configured
            // value; otherwise the configured value replaces it.
            if ((value != null && !"".equals(value.trim())) || field.getValue() == null || "".equals(field.getValue())) {
                if (!"var".equals(field.getType()) && value.length() < field.getLength()) {
                    // Short fixed fields are padded to the configured length with byte 32 (space)
                    // using "right" alignment; var fields and long-enough values are kept as they
                    // are.
                    value = new String(GWCommon.getPaddingBytes(value.getBytes(), "right", 32, field.getLength()));
                }
            } else {
                value = field.getValue();
            }
            logger.debug("field[" + field.getName() + "]=[" + value + "]");
            sbody += value;
        }

        // The 4-digit length counts the body's bytes plus one, e.g. a 40-byte body gives "0041".
        String sheader = GWCommon.getPaddingStr(sbody.getBytes().length + 1 + "", "left", "0", 4);

        // Layout is C_HEADER, the 4 length digits, the body, then C_ENDER; a 40-byte body yields 1
        // + 44 + 1 = 46 bytes.
        byte[] bMsg = (sheader + sbody).getBytes();
        byte[] bRet = new byte[2 + bMsg.length];
        bRet[0] = C_HEADER;
        System.arraycopy(bMsg, 0, bRet, 1, bMsg.length);
        bRet[bRet.length - 1] = C_ENDER;

        return bRet;
    }

    /**
     * Demo: loads the config named by the xmlPath property, unpacks a sample header, sets txcode
     * "901", unpacks a sample body and logs all fields.
     */
    public static void main(String[] args) throws GWException {
        String xmlPath = PropertiesUtil.getString("xmlPath");
        XmlConfigLoader.loadConfig(xmlPath);
        IDMsgParser parser = new IDMsgParser();
        byte[] bHeader = "10044".getBytes();
        MessageData msg = parser.unpackHeader(bHeader, true);
        msg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, "901");
        byte[] bBody = "0100000000000000010000065670000188888888888".getBytes();
        parser.unpackBody(bBody, msg, true);
        msg.debug();
    }
}
