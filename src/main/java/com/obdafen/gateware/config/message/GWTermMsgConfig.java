/*
 * Keeps, in process-wide static fields, the message configuration for the self-service terminal
 * link: header fields, message definitions by txcode, padding, default parser and handler class
 * names, a default center host, port and timeout, and per-txcode handler, parser and host routing.
 * addMsgHandler fills three routing maps from one comma-separated txcode list. The per-txcode host
 * getters split the stored "host|port|timeout" string and fall back to the defaults when any step
 * throws. addMessage also records lite transactions in a list that getLiteTxcodes returns. The
 * handler and parser getters read their maps without a null check, so addMsgHandler must have run
 * at least once before they are called.
 */
package com.obdafen.gateware.config.message;

import com.obdafen.util.UT;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 *  自助终端报文设置;
 */
public class GWTermMsgConfig {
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
     * 缺省报文解析类;
     */
    protected static String defaultMsgParserClz = null;

    /**
     * 缺省报文处理类;
     */
    protected static String defaultMsgHandlerClz = null;

    /**
     * 中心服务器地址;
     */
    protected static String msgMCHost = null;

    /**
     * 中心服务器默认端口;
     */
    protected static int msgMCPort = -1;

    /**
     * 中心服务器超时(单位秒);
     */
    protected static int msgMCTimeout = 0;

    /**
     * 定义的交易对应的报文处理类列表;
     */
    protected static HashMap msgHandlerMap = null;

    /**
     * 定义的交易对应的报文解析类列表;
     */
    protected static HashMap msgParserMap = null;

    /**
     * 定义的交易对应的主机列表;
     */
    protected static HashMap msgHostsInfo = null; // 将用host|port|timeout

    /**
     * 定义的轻量级交易码列表;
     */
    private static Vector liteTxcodes = null;

    /**
     * 取得缺省报文处理类名;
     * @return
     */
    public static String getDefaultMsgHandlerClass() {
        return defaultMsgHandlerClz;
    }

    /**
     * 设置缺省报文处理类名
     * @param defaultMsgHandler
     */
    public static void setDefaultMsgHandlerClass(String defaultMsgHandler) {
        // A null or blank name is ignored and the previous default stays in place; for example, "
        // " leaves the value unchanged.
        if (defaultMsgHandler == null || ("".equals(defaultMsgHandler.trim()))) {
            return;
        }
        defaultMsgHandlerClz = defaultMsgHandler;
    }

    /**
     * 取得缺省的中心服务器地址
     * @return
     */
    public static String getMsgMCHost() {
        // Null until it is set; getMsgHostAddr returns this value when a per-txcode lookup fails.
        return msgMCHost;
    }

    /**
     * 设置缺省的中心服务器地址
     * @param msgMChost
     */
    public static void setMsgMCHost(String msgMChost) {
        msgMCHost = msgMChost;
    }

    /**
     * 取得缺省中心服务器端口;
     * @return
     */
    public static int getMsgMCPort() {
        // Starts at -1, and getMsgHostPort falls back to it.
        return msgMCPort;
    }

    /**
     * 设置缺省中心服务器端口;
     * @param msgMCPort
     */
    public static void setMsgMCPort(int msgMCPort) {
        GWTermMsgConfig.msgMCPort = msgMCPort;
    }

    /**
     * 取得缺省中心服务器调用超时(单位秒);
     * @return
     */
    public static int getMsgMCTimeout() {
        // Starts at 0 rather than -1, and getMsgHostTimeout falls back to it.
        return msgMCTimeout;
    }

    /**
     * 设置缺省中心服务器调用超时(单位秒);
     * @param msgMCTimeout
     */
    public static void setMsgMCTimeout(int msgMCTimeout) {
        GWTermMsgConfig.msgMCTimeout = msgMCTimeout;
    }

    /**
     * 添加报文处理类;
     * @param txcodes 交易码(可为多个"," 分割)
     * @param handlerCls 处理类
     * @param parserCls 解析类
     * @param hostAddr 主机地址
     * @param hostPort 主机端口
     * @param timeout 主机超时(秒)
     */
    public static void addMsgHandler(String txcodes, String handlerCls, String parserCls, String hostAddr, String
            hostPort, String timeout) {
        // All three routing maps are created on the first call; until then the handler and parser
        // getters have no map to read.
        if (msgHandlerMap == null) {
            msgHandlerMap = new HashMap();
        }
        if (msgParserMap == null) {
            msgParserMap = new HashMap();
        }
        if (msgHostsInfo == null) {
            msgHostsInfo = new HashMap();
        }

        // For example, txcodes "A01,A02" yields two entries, and each one points at the same
        // handler, parser and host settings.
        String[] txcodelist = UT.strSplit(txcodes, ",");
        // Host "hostA", port "9000" and timeout "30" are stored as "hostA|9000|30", so port and
        // timeout stay strings until they are read. A later call with the same txcode overwrites
        // all three entries for it, so the last call wins.
        for (int i = 0; i < txcodelist.length; i++) {
            /**
             * add txcode - handlerClass;
             */
            msgHandlerMap.put(txcodelist[i], handlerCls);

            /**
             * add txcode - parserClass
             */
            msgParserMap.put(txcodelist[i], parserCls);

            /**
             * add txcode - mc host0|port1|timout2
             */
            msgHostsInfo.put(txcodelist[i], hostAddr + "|" + hostPort + "|" + timeout);
        }
    }

    /**
     * 取得报文处理类名(通过交易码)
     * @param txcode
     * @return
     */
    public static String getMsgHandlerClass(String txcode) {
        // Throws NullPointerException if addMsgHandler was never called, because the map is still
        // null. An unregistered txcode gives null, and this method does not return
        // defaultMsgHandlerClz in its place.
        return (String) msgHandlerMap.get(txcode);
    }

    /**
     * 取得报文解析类名(通过交易码)
     * @param txcode
     * @return
     */
    public static String getMsgParserClass(String txcode) {
        // Carries the same precondition as the handler lookup, and it never substitutes
        // defaultMsgParserClz.
        return (String) msgParserMap.get(txcode);
    }

    /**
     * 取得报文对应的中心Host地址(通过交易码)
     * @param txcode
     * @return
     */
    public static String getMsgHostAddr(String txcode) {
        try {
            // Reading back "hostA|9000|30" gives part 0, "hostA".
            String hostInfo = (String) msgHostsInfo.get(txcode);
            String[] hostParts = UT.strSplit(hostInfo, "|");
            return hostParts[0];
        } catch (Exception ex) {
            // Any exception while reading the entry, such as the routing map still being null,
            // falls back to the default center host.
            return msgMCHost;
        }
    }

    /**
     * 取得报文对应中心Host端口(通过交易码)
     * @param txcode
     * @return
     */
    public static int getMsgHostPort(String txcode) {
        try {
            String hostInfo = (String) msgHostsInfo.get(txcode);
            String[] hostParts = UT.strSplit(hostInfo, "|");
            // Parses part 1, which gives 9000 in the example; a non-numeric port string throws
            // NumberFormatException, and the catch then handles it.
            return Integer.parseInt(hostParts[1]);
        } catch (Exception ex) {
            // Falls back to the default port, -1 unless it was set.
            return msgMCPort;
        }
    }

    /**
     * 取得报文对应中心Host超时(单位秒)(通过交易码)
     * @param txcode
     * @return
     */
    public static int getMsgHostTimeout(String txcode) {
        try {
            String hostInfo = (String) msgHostsInfo.get(txcode);
            String[] hostParts = UT.strSplit(hostInfo, "|");
            // Parses part 2, which gives 30 in the example.
            return Integer.parseInt(hostParts[2]);
        } catch (Exception ex) {
            // Falls back to the default timeout, 0 unless it was set.
            return msgMCTimeout;
        }
    }

    /**
     * 取得缺省报文解析类名
     * @return
     */
    public static String getDefaultMsgParserClass() {
        return defaultMsgParserClz;
    }

    /**
     * 设置默认的报文解析类名
     * @param clz
     */
    public static void setDefaultMsgParserClass(String clz) {
        // Unlike the handler setter this one does no check, so null or blank replaces the current
        // value.
        defaultMsgParserClz = clz;
    }

    /**
     * 蒋请求报文头部域添加到配置中;
     * @param field
     */
    public static void addReqHeaderField(GWMsgField field) {
        if (reqHeaderFields == null) {
            reqHeaderFields = new LinkedList();
        }
        // Insertion order is kept, so index i is the i-th field added.
        reqHeaderFields.add(field);
    }

    /**
     * 取得请求报文头部域(通过索引);
     * @param index
     * @return
     */
    public static GWMsgField getReqHeaderField(int index) {
        // An unfilled list or an out-of-range index returns null.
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
        // Returns the first field with a matching name, in insertion order.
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
        int len = 0;

        // The sum of the declared field lengths; 4, 8 and 2 give 14.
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
        int len = 0;

        // Sums the response field lengths the same way.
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
        if (msgMap == null) {
            msgMap = new HashMap();
        }
        // A message with an existing txcode replaces the earlier one in the map.
        msgMap.put(message.getTxcode(), message);

        /**
         * 注册轻量级的交易码;
         */
        if (message.islite()) {
            // The lite list is created only when the first lite message arrives.
            if (liteTxcodes == null) {
                liteTxcodes = new Vector();
            }
            // Appended without a duplicate check, so adding a lite message twice lists its txcode
            // twice. A later non-lite message under the same txcode leaves the code listed.
            liteTxcodes.add(message.getTxcode());
        }


    }

    /**
     * 取得某个特定交易的报文;
     * @param txcode
     * @return
     */
    public static GWTransMsg getMessage(String txcode) {
        if (msgMap == null) {
            return null;
        }
        return (GWTransMsg) msgMap.get(txcode);
    }

    /**
     * get lite's txcodes
     * @return
     */
    public static String[] getLiteTxcodes() {
        // Returns null rather than an empty array when no lite message was added, and also after
        // clear().
        if (liteTxcodes == null) {
            return null;
        }
        // The Vector is converted by UT.getStringsFromVector.
        return UT.getStringsFromVector(liteTxcodes);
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
        // Clears the maps and lists, liteTxcodes too, but not the default classes, host, port,
        // timeout or padding.
        if (msgMap != null)
            msgMap.clear();
        // The routing maps are emptied but stay non-null, so afterwards the handler and parser
        // getters return null instead of throwing until addMsgHandler runs again.
        if (msgHandlerMap != null)
            msgHandlerMap.clear();
        if (msgParserMap != null)
            msgParserMap.clear();
        if (msgHostsInfo != null)
            msgHostsInfo.clear();
        if (reqHeaderFields != null)
            reqHeaderFields.clear();
        if (respHeaderFields != null)
            respHeaderFields.clear();
        // liteTxcodes is dropped rather than emptied, so the next lite addMessage has to create a
        // new Vector.
        liteTxcodes = null;
    }
}
