/*
 * Packs and unpacks messages whose layouts all come from GWMCMsgConfig: header fields per
 * direction, and body fields per txcode through getMessageDefine. Unpacking reads a header of the
 * configured length into trimmed header fields, then checks the body against the header's
 * body-length field and slices it into body fields. Packing encodes the body first, since the
 * header's body-length field needs its byte count, then joins header and body. The logpackets
 * field collects loggable field values across calls until initLogPackets clears it, so one
 * instance carries state from message to message. The routing getters use one configured host for
 * every txcode.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.Charset;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;

import org.apache.log4j.Logger;

public class MCMsgParser implements IMessageParser {
    private Logger logger = Logger.getLogger("MCMsgParser");
    /**
     * Separator placed after each logged field value in logpackets; the logfwdmsg_delimeter
     * property overrides the tab default.
     */
    private String logDelim = PropertiesUtil.getString("logfwdmsg_delimeter", "\t");
    /**
     * Grows with each unpackBody and packMessage call and is cleared only by initLogPackets.
     */
    private String logpackets = "";

    public MCMsgParser() {

    }

    public String getHostAddr() {
        return GWMCMsgConfig.getMcAddr();
    }

    public int getHostPort() {
        return GWMCMsgConfig.getMcPort();
    }

    public int getHostTimeout() {
        return GWMCMsgConfig.getMcTimeout();
    }

    public String getMessageRetcode(MessageData msgData) {
        return msgData.getBodyField(GWConstant.C_MSG_CFG_MCRESPCODE);
    }

    public String getMessageTxcode(MessageData msgData) {
        return msgData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
    }

    public boolean isSuccRetCode(String retCode) {
        return GWCommon.isSuccMCReturn(retCode);
    }

    public void initLogPackets() {
        logpackets = "";
    }

    public String getLogPackets() {
        return logpackets;
    }

    public int getReqMsgHeaderLength() {
        return GWMCMsgConfig.getReqMsgHeaderLength();
    }

    public int getRespMsgHeaderLength() {
        return GWMCMsgConfig.getRespMsgHeaderLength();
    }

    public MessageData unpackHeader(byte[] header, boolean isRequest) throws GWException {
        MessageData msg = null;
        try {
            int hlen = 0;
            // The expected header length depends on direction; the same flag selects which header
            // field list is read.
            if (isRequest) {
                hlen = getReqMsgHeaderLength();
            } else {
                hlen = getRespMsgHeaderLength();
            }

            if (header != null) {
                logger.debug("header[" + new String(header) + "]");
            }
            // 报文头长度不符时返回null
            if ((header != null) && header.length == hlen) {
                // x is the read offset; each field advances it by its configured length, so header
                // fields are taken back to back in config order.
                int x = 0;
                msg = new MessageData();
                int fsize = 0;
                if (isRequest) {
                    fsize = GWMCMsgConfig.getReqHeaderFieldSize();
                } else {
                    fsize = GWMCMsgConfig.getRespHeaderFieldSize();
                }
                for (int i = 0; i < fsize; i++) {
                    GWMsgField field = null;
                    if (isRequest) {
                        field = GWMCMsgConfig.getReqHeaderField(i);
                    } else {
                        field = GWMCMsgConfig.getRespHeaderField(i);
                    }
                    String fieldValue = "";
                    // Var fields pass their varlen to getStrFromBytes and fixed fields pass 0;
                    // both are given the range from x to x plus the configured length.
                    if ("var".equals(field.getType())) {
                        fieldValue = GWCommon.getStrFromBytes(header, x, field.getLength() + x, field.getVarlen(), field.isHex());
                    } else {
                        fieldValue = GWCommon.getStrFromBytes(header, x, field.getLength() + x, 0, field.isHex());
                    }
                    // Values are trimmed, so header fields reach callers without surrounding
                    // whitespace.
                    msg.addHeaderField(field.getName(), fieldValue.trim());
                    x += field.getLength();
                }
            }
        } catch (Exception ex) {
            logger.error("解包报文头出错!");
            throw new GWException("E017");
        }
        return msg;
    }

    public void unpackBody(byte[] body, MessageData msgData, boolean isRequest) throws GWException {
        // Two delimiters are appended before this body's fields, even if unpacking fails later,
        // separating its entries from what logpackets already holds.
        logpackets = logpackets + logDelim + logDelim;
        try {
            GWMessage msg = getMessageDefine(msgData, isRequest);
            // The message definition names which header field carries the body length; its trimmed
            // value must parse as an int and match body.length exactly, otherwise E016.
            String flen = msg.getBodyLengthField();
            int blen = Integer.parseInt(msgData.getHeaderField(flen).trim());
            if ((msgData == null) || (body == null) || (body.length != blen)) {
                throw new GWException("E016");
            }
            int x = 0;
            for (int i = 0; i < msg.getBodyFieldSize(); i++) {
                GWMsgField field = msg.getBodyField(i);
                String fieldValue = "";
                // A field that fits is read whole; a var field running past the end is still read
                // while any byte remains at x, and a fixed field running past it becomes empty.
                if (body.length >= field.getLength() + x) {
                    fieldValue = GWCommon.getStrFromBytes(body, x, field.getLength() + x, field.getVarlen(), field.isHex());
                } else if ("var".equals(field.getType())) {
                    if (body.length <= x) {
                        fieldValue = "";
                    } else {
                        fieldValue = GWCommon.getStrFromBytes(body, x, field.getLength() + x, field.getVarlen(), field.isHex());
                    }
                } else {
                    fieldValue = "";
                }
                msgData.addBodyField(field.getName(), fieldValue);
                if (field.islogable()) {
                    String fv = UT.trimAllSpace(fieldValue);
                    // Blank logged values become a single space so each field keeps its own slot
                    // between delimiters.
                    if ((fv == null) || (fv.length() == 0)) {
                        fv = " ";
                    }
                    logpackets += fv + logDelim;
                    logger.debug("fieldName[" + field.getName() + "], value[" + fieldValue + "]");
                }
                x += field.getLength();
            }
        } catch (Exception ex) {
            logger.error("解包报文体出错!");
            ex.printStackTrace();
            logger.error("unpackBody error: " + ex.getMessage());
            throw new GWException("E016");
        }
    }

    public byte[] packMessage(MessageData msgData, boolean isRequest) throws GWException {
        try {
            GWMessage msg = getMessageDefine(msgData, isRequest);

            // One byte array per body field, filled by packMsgBody and joined after the header by
            // getByteMessage.
            byte[][] bodyFields = new byte[msg.getBodyFieldSize()][];

            // Body before header: the header's body-length field is built from the byte count
            // returned here.
            int bodyLength = packMsgBody(msgData, msg, bodyFields);

            String header = packMsgHeader(msgData, isRequest, bodyLength);

            byte[] ret = getByteMessage(bodyLength, bodyFields, header);

            logger.debug("打包完毕[" + new String(ret) + "]");

            return ret;
        } catch (Exception ex) {
            logger.error("打包报文出错!");
            ex.printStackTrace();
            logger.error("packMessage error: " + ex.getMessage());

            throw new GWException("E020");
        }
    }

    private int packMsgBody(MessageData msgData, GWMessage msg, byte[][] bodyFields) {
        int bodyLength = 0;
        // 十六进制域按每两位hex字符转成一个字节
        for (int i = 0; i < msg.getBodyFieldSize(); i++) {
            GWMsgField field = msg.getBodyField(i);
            String fieldValue = msgData.getBodyField(field.getName());
            // Value precedence is the message's body field, then the field's configured value,
            // then an empty string; unlike packMsgHeader, an empty string from the message is
            // kept.
            if (fieldValue == null) {
                fieldValue = field.getValue();
            }
            if (fieldValue == null) {
                fieldValue = "";
            }
            if ("var".equals(field.getType())) {
                String lenstr = "";
                byte[] bfield = null;
                if (field.isHex()) {
                    bfield = Charset.hexToBytes(fieldValue);
                } else {
                    bfield = fieldValue.getBytes();
                }
                // The length prefix counts encoded bytes and is left-padded with '0' to varlen
                // digits: value "ABCD" with varlen 3 gives "004ABCD", 7 bytes.
                lenstr = bfield.length + "";
                lenstr = GWCommon.getPaddingStr(lenstr, "left", "0", field.getVarlen());
                byte[] blen = lenstr.getBytes();
                int bl = blen.length + bfield.length;
                bodyFields[i] = new byte[bl];
                for (int j = 0; j < blen.length; j++) {
                    bodyFields[i][j] = blen[j];
                }
                int k = 0;
                for (int j = blen.length; j < bl; j++) {
                    bodyFields[i][j] = bfield[k];
                    k++;
                }

                // The logged text includes the length prefix.
                if (field.islogable()) {
                    String fv = UT.trimAllSpace(new String(bodyFields[i]));
                    if ((fv == null) || (fv.length() == 0)) {
                        fv = " ";
                    }
                    logpackets += fv + logDelim;

                    logger.debug("HEX变长域[" + field.getName() + "]=[" + new String(bodyFields[i]) + "]");
                }
                bodyLength += bl;
            } else {
                byte[] bfield = null;
                if (field.isHex()) {
                    bfield = Charset.hexToBytes(fieldValue);
                    // Hex fixed fields are padded with byte 0 to the configured length, using the
                    // configured alignment.
                    bfield = GWCommon.getPaddingBytes(bfield, GWMCMsgConfig.getPaddingAlign(), 0, field.getLength());
                    String ds = "";
                    if (logger.isDebugEnabled()) {
                        for (int j = 0; j < bfield.length; j++) {
                            ds += " " + Charset.toHex(bfield[j]);
                        }
                        logger.debug("HEX定长域[" + ds + "]");
                    }
                } else {
                    int fieldLength = field.getLength();
                    // A Termid value whose ninth character is '!' is padded to 32 characters
                    // instead of the configured length, e.g. "12345678!...".
                    if ("Termid".equals(field.getName()) && fieldValue.length() > 8 && fieldValue.charAt(8) == '!') {
                        fieldLength = 32;
                    }
                    fieldValue = GWCommon.getPaddingStr(fieldValue, GWMCMsgConfig.getPaddingAlign(), GWMCMsgConfig.getPaddingChar(), fieldLength);
                    bfield = fieldValue.getBytes();
                }
                bodyFields[i] = new byte[bfield.length];
                for (int j = 0; j < bfield.length; j++) {
                    bodyFields[i][j] = bfield[j];
                }

                if (field.islogable()) {
                    String fv = UT.trimAllSpace(new String(bodyFields[i]));
                    if ((fv == null) || (fv.length() == 0)) {
                        fv = " ";
                    }
                    logpackets += fv + logDelim;
                    logger.debug("定长域[" + field.getName() + "]=[" + new String(bodyFields[i]) + "]");
                }
                // bodyLength adds the bytes each field actually produced, so a widened Termid is
                // counted and the header length stays consistent with the body.
                bodyLength += bfield.length;
            }
        }
        return bodyLength;
    }

    private String packMsgHeader(MessageData msgData, boolean isRequest, int bodyLength) {
        String header = "";
        int fsize = 0;
        if (isRequest) {
            fsize = GWMCMsgConfig.getReqHeaderFieldSize();
        } else {
            fsize = GWMCMsgConfig.getRespHeaderFieldSize();
        }
        for (int i = 0; i < fsize; i++) {
            GWMsgField field = null;
            if (isRequest) {
                field = GWMCMsgConfig.getReqHeaderField(i);
            } else {
                field = GWMCMsgConfig.getRespHeaderField(i);
            }
            String fieldValue = msgData.getHeaderField(field.getName());
            // The body-length field always takes the computed bodyLength, ignoring any value in
            // msgData; it is padded only when its digit count differs from the field length, e.g.
            // 265 in a 6-byte field is padded to 6 with the configured char and alignment.
            if (GWConstant.C_MSG_CFG_BODYLEN.equals(field.getName())) {
                String fv = bodyLength + "";
                if ((fv.getBytes()).length != field.getLength()) {
                    header += GWCommon.getPaddingStr(fv, GWMCMsgConfig.getPaddingAlign(), GWMCMsgConfig.getPaddingChar(), field.getLength());
                } else {
                    header += fv;
                }
            } else {
                // Other fields fall back to the configured value when the message value is null or
                // empty, then to an empty string, and are padded when their byte length differs
                // from the field length.
                if ((fieldValue == null) || "".equals(fieldValue)) {
                    fieldValue = field.getValue();
                }
                if (fieldValue == null) {
                    fieldValue = "";
                }
                if ((fieldValue.getBytes()).length == field.getLength()) {
                    header += fieldValue;
                } else {
                    header += GWCommon.getPaddingStr(fieldValue, GWMCMsgConfig.getPaddingAlign(), GWMCMsgConfig.getPaddingChar(), field.getLength());
                }
            }
        }
        logger.debug("报头[" + header + "]");
        return header;
    }

    /**
     * Copies the header bytes, then each body field in order; the array size relies on bodyLength
     * equalling the sum of the field lengths, which packMsgBody's count gives.
     */
    private byte[] getByteMessage(int bodyLength, byte[][] bodyFields, String header) {
        byte[] bh = header.getBytes();
        int headerLength = bh.length;
        byte[] ret = new byte[headerLength + bodyLength];
        for (int i = 0; i < headerLength; i++) {
            ret[i] = bh[i];
        }
        int x = 0;
        for (int i = 0; i < bodyFields.length; i++) {
            for (int j = 0; j < bodyFields[i].length; j++) {
                ret[headerLength + x + j] = bodyFields[i][j];
            }
            x += bodyFields[i].length;
        }
        return ret;
    }

    /**
     * Chooses the layout by the txcode header field, so that field must be set before unpackBody
     * or packMessage; isRequest picks the request or response definition.
     */
    public GWMessage getMessageDefine(MessageData msgData, boolean isRequest) {
        String txcode = msgData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
        GWTransMsg tmsg = GWMCMsgConfig.getMessage(txcode);
        GWMessage msg = null;
        if (isRequest) {
            msg = tmsg.getRequestMessage();
        } else {
            msg = tmsg.getResponseMessage();
        }
        return msg;
    }

    /**
     * Demo: loads the config named by xmlPath, unpacks a sample response header and a txcode "061"
     * response body, then logs all fields.
     */
    public static void main(String[] s) throws GWException {
        String xmlPath = PropertiesUtil.getString("xmlPath");
        XmlConfigLoader.loadConfig(xmlPath);
        MCMsgParser parser = new MCMsgParser();
        byte[] rheader = new String("X        0                                                                 000000000000000265").getBytes();
        MessageData rm = parser.unpackHeader(rheader, false);
        rm.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, "061");
        byte[] rbody = new String("000000123456123456000000100.12000000100.1200000001200709141314150914                   authco                                                                                      xxxxxxxx                                        12345678901234123412345678901234560000").getBytes();
        parser.unpackBody(rbody, rm, false);
        rm.debug();
    }

    /**
     * The txcode is ignored; every transaction goes to the single configured host.
     */
    public String getMsgHostAddr(String txcode) {
        return getHostAddr();
    }

    public int getMsgHostPort(String txcode) {
        return getHostPort();
    }

    public int getMsgHostTimeout(String txcode) {
        return getHostTimeout();
    }
}
