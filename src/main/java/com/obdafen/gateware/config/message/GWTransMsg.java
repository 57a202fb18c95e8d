package com.obdafen.gateware.config.message;

/**
 *  自助终端与中心间的通用报文(xml)的配置信息;
 */
public class GWTransMsg {
    /**
     * Used as the key when the message is registered in a config's map.
     */
    private String txcode = null;  // 交易码;
    private String desc = null; // 描述;
    /**
     * Read by GWTermMsgConfig.addMessage to register the txcode as lightweight.
     */
    private boolean islite = false; // 是否为轻量级;
    private GWMessage requestMsg = null; // 交易请求报文结构;
    /**
     * Null until setResponseMessage is called, as is the request structure.
     */
    private GWMessage responseMsg = null; // 交易响应报文结构;

    /**
     * 构造;
     */
    public GWTransMsg() {

    }

    /**
     * 取得交易描述;
     * @return
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 设置交易描述;
     * @param desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 取得交易码;
     * @return
     */
    public String getTxcode() {
        return txcode;
    }

    /**
     * 设置交易码;
     * @param txcode
     */
    public void setTxcode(String txcode) {
        this.txcode = txcode;
    }

    /**
     * 是否轻量级;
     * @return
     */
    public boolean islite() {
        return islite;
    }

    /**
     * 是否为轻量级交易;
     * @param islite
     */
    public void setlite(boolean islite) {
        this.islite = islite;
    }

    /**
     * 设置请求报文;
     * @param reqMsg
     */
    public void setRequestMessage(GWMessage reqMsg) {
        // Stores the reference itself; the same GWMessage may be shared between transactions.
        this.requestMsg = reqMsg;
    }

    /**
     * 设置响应报文;
     * @param respMsg
     */
    public void setResponseMessage(GWMessage respMsg) {
        this.responseMsg = respMsg;
    }

    /**
     * 取得请求报文;
     * @return
     */
    public GWMessage getRequestMessage() {
        return requestMsg;
    }

    /**
     * 取得响应报文;
     * @return
     */
    public GWMessage getResponseMessage() {
        return responseMsg;
    }
}
