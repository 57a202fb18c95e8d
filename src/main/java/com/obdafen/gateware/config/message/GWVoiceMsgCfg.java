/*
 * Holds, in static fields shared across the process, the message layout for the voice link:
 * ordered request and response header fields, message definitions keyed by txcode, padding
 * settings, a parser class name and a single host address, port and timeout. Setup code fills it
 * through the add and set methods, and message code reads it through the getters. The collections
 * are created lazily on the first add, and every reader treats a null collection as empty. clear()
 * empties the collections and leaves the host, parser and padding settings untouched.
 */
package com.obdafen.gateware.config.message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  语音报文配置;
 */
public class GWVoiceMsgCfg {
    /**
     * 填充数据时, 对齐. 可为L/R;
     */
    private static String paddingAlign = "";

    /**
     * 填充数据时用的填充字符;
     */
    private static String paddingChar = "";

    /**
     * 请求报文头部域笔记, GWMsgField's LinkedList;
     */
    protected static LinkedList reqHeaderFields = null; // LinkedList of GWMsgField;

    /**
     * 响应报文头部域笔记, GWMsgField's LinkedList;
     */
    protected static LinkedList respHeaderFields = null; // LinkedList of GWMsgField;

    /**
     * 定义的报文;
     */
    protected static HashMap msgMap = null;

    /**
     * 报文解析类;
     */
    protected static String msgParserClz = null;

    /**
     * 主机地址;
     */
    private static String hostAddr = "";

    /**
     * 主机端口;
     */
    private static int hostPort = -1;

    /**
     * 调用主机超时(单位秒);
     */
    private static int hostTimeout = -1;


    /**
     * 取得主机地址;
     * @return
     */
    public static String getHostAddr() {
        // Returns "" until setHostAddr is called.
        return hostAddr;
    }

    /**
     * 设置主机地址;
     * @param hostAddr
     */
    public static void setHostAddr(String hostAddr) {
        GWVoiceMsgCfg.hostAddr = hostAddr;
    }

    /**
     * 取得主机端口;
     * @return
     */
    public static int getHostPort() {
        // Gives -1 before any setHostPort call.
        return hostPort;
    }

    /**
     * 设置主机端口;
     * @param hostPort
     */
    public static void setHostPort(int hostPort) {
        GWVoiceMsgCfg.hostPort = hostPort;
    }

    /**
     * 取得调用主机超时(单位秒);
     * @return
     */
    public static int getHostTimeout() {
        // Gives -1 before any setHostTimeout call.
        return hostTimeout;
    }

    /**
     * 设置调用主机超时(单位秒);
     * @param hostTimeout
     */
    public static void setHostTimeout(int hostTimeout) {
        GWVoiceMsgCfg.hostTimeout = hostTimeout;
    }

    /**
     * 取得报文解析类;
     * @return
     */
    public static String getMsgParserClass() {
        return msgParserClz;
    }

    /**
     * 设置报文解析类;
     * @param clz
     */
    public static void setMsgParserClass(String clz) {
        msgParserClz = clz;
    }

    /**
     * 蒋请求报文头部域添加到配置中;
     * @param field
     */
    public static void addReqHeaderField(GWMsgField field) {
        // The list is made on the first add, which is why each reader guards against null.
        if (reqHeaderFields == null) {
            reqHeaderFields = new LinkedList();
        }
        // Fields keep the order they were added in, and lookup by index relies on that order.
        reqHeaderFields.add(field);
    }

    /**
     * 取得请求报文头部域(通过索引);
     * @param index
     * @return
     */
    public static GWMsgField getReqHeaderField(int index) {
        // An index outside 0 to size-1, or a list that was never filled, gives null rather than an
        // exception.
        if (reqHeaderFields == null || (index < 0 || index >= reqHeaderFields.size())) {
            return null;
        } else
            return (GWMsgField) reqHeaderFields.get(index);
    }

    /**
     * 取得请求报文头部域(通过名字);
     * @param fieldName
     * @return
     */
    public static GWMsgField getReqHeaderField(String fieldName) {
        if (reqHeaderFields == null || (fieldName == null)) {
            return null;
        }
        // Walks the list in insertion order, so a name used twice resolves to the earlier field.
        Iterator iter = reqHeaderFields.iterator();
        while (iter.hasNext()) {
            GWMsgField field = (GWMsgField) iter.next();
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 取得请求报文头部定义域个数;
     * @return
     */
    public static int getReqHeaderFieldSize() {
        // Returns 0 before any add and after clear().
        if (reqHeaderFields == null) {
            return 0;
        }
        return reqHeaderFields.size();
    }

    /**
     * 取得通讯报文请求头的长度;
     * @return
     */
    public static int getReqMsgHeaderLength() {
        if (reqHeaderFields == null) {
            return 0;
        }
        // The header length is the sum of the declared field lengths; fields of 5, 5 and 12 give
        // 22.
        int len = 0;

        for (int i = 0; i < reqHeaderFields.size(); i++) {
            GWMsgField field = (GWMsgField) reqHeaderFields.get(i);
            len += field.getLength();
        }
        return len;
    }

    /**
     * 把响应报文头部域添加到配置中;
     * @param field
     */
    public static void addRespHeaderField(GWMsgField field) {
        // Created lazily, the same way as the request list.
        if (respHeaderFields == null) {
            respHeaderFields = new LinkedList();
        }
        respHeaderFields.add(field);
    }

    /**
     * 取得响应报文头部域(通过索引);
     * @param index
     * @return
     */
    public static GWMsgField getRespHeaderField(int index) {
        // Returns null for an unfilled list or an out-of-range index.
        if (respHeaderFields == null || (index < 0 || index >= respHeaderFields.size())) {
            return null;
        } else
            return (GWMsgField) respHeaderFields.get(index);
    }

    /**
     * 取得响应报文头部域(通过名字);
     * @param fieldName
     * @return
     */
    public static GWMsgField getRespHeaderField(String fieldName) {
        if (respHeaderFields == null || (fieldName == null)) {
            return null;
        }
        // The first field with a matching name is returned.
        Iterator iter = respHeaderFields.iterator();
        while (iter.hasNext()) {
            GWMsgField field = (GWMsgField) iter.next();
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        return null;
    }

    /**
     * 取得响应报文头部域个数;
     * @return
     */
    public static int getRespHeaderFieldSize() {
        if (respHeaderFields == null) {
            return 0;
        }
        return respHeaderFields.size();
    }


    /**
     * 取得通讯报文相应头的长度;
     * @return
     */
    public static int getRespMsgHeaderLength() {
        if (respHeaderFields == null) {
            return 0;
        }
        // Adds up the response field lengths the same way; an empty list gives 0.
        int len = 0;

        for (int i = 0; i < respHeaderFields.size(); i++) {
            GWMsgField field = (GWMsgField) respHeaderFields.get(i);
            len += field.getLength();
        }
        return len;
    }

    /**
     * 配置添加报文;
     * @param message
     */
    public static void addMessage(GWTransMsg message) {
        // The message map appears only when the first message is added.
        if (msgMap == null) {
            msgMap = new HashMap();
        }
        // Keyed by txcode, so re-adding a txcode overwrites the earlier message.
        msgMap.put(message.getTxcode(), message);
    }

    /**
     * 取得某个特定交易的报文;
     * @param txcode
     * @return
     */
    public static GWTransMsg getMessage(String txcode) {
        // Returns null when no message was ever added or when the txcode is unknown.
        if (msgMap == null) {
            return null;
        }
        return (GWTransMsg) msgMap.get(txcode);
    }

    /**
     * 填充数据时, 对齐. 可为L/R;
     * @return
     */
    public static String getPaddingAlign() {
        return paddingAlign;
    }

    /**
     * 填充数据时, 对齐. 可为L/R;
     * @param align
     */
    public static void setPaddingAlign(String align) {
        paddingAlign = align;
    }

    /**
     * 取得填充数据时用的填充字符;
     * @return
     */
    public static String getPaddingChar() {
        return paddingChar;
    }

    /**
     * 设置填充数据时用的填充字符;
     * @param padChar
     */
    public static void setPaddingChar(String padChar) {
        paddingChar = padChar;
    }

    /**
     * 清空配置信息;
     */
    public static void clear() {
        // Only the map and the two header lists are emptied, and later adds reuse them; the host,
        // parser and padding values survive.
        if (msgMap != null)
            msgMap.clear();
        if (reqHeaderFields != null)
            reqHeaderFields.clear();
        if (respHeaderFields != null)
            respHeaderFields.clear();
    }
}
