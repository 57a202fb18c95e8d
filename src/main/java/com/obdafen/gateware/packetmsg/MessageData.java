/*
 * Holds one message as two name-to-string maps, header fields and body fields, which the parsers
 * fill and read by name. Adding an existing name overwrites it, and a missing name reads as null.
 * The predicates classify the message from the txcode header field and the Intype body field,
 * mostly by substring tests against lists in GWConstant, and debug logs both maps.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.util.TextUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class MessageData {

    private Logger logger = Logger.getLogger("MessageData");

    private HashMap hfieldsMap = null;
    private HashMap bfieldsMap = null;

    public MessageData() {
        hfieldsMap = new HashMap();
        bfieldsMap = new HashMap();
    }

    public void addHeaderField(String fieldName, String fieldValue) {
        hfieldsMap.put(fieldName, fieldValue);
    }

    public String getHeaderField(String fieldName) {
        return (String) hfieldsMap.get(fieldName);
    }

    public void addBodyField(String fieldName, String fieldValue) {
        bfieldsMap.put(fieldName, fieldValue);
    }

    public String getBodyField(String fieldName) {
        return (String) bfieldsMap.get(fieldName);
    }

    public boolean isOperateMACRequest() {
        // The constant comes first in equals, so a missing txcode gives false.
        return (GWConstant.Txcode_OperateMAC.equals(getHeaderField(GWConstant.C_MSG_CFG_TXCODE))) ? true : false;
    }

    public boolean isFetchWorkKeyRequest() {
        return (GWConstant.Txcode_FetchWorkKey.equals(getHeaderField(GWConstant.C_MSG_CFG_TXCODE))) ? true : false;
    }

    public boolean isVirtualTermid() {
        // Membership is a substring test on a constant string, so a partial match also counts. A
        // missing Intype is not a virtual one.
        if (getBodyField(GWConstant.TE_Intype) != null && GWConstant.Intype_VirtualTermid.indexOf(getBodyField(GWConstant.TE_Intype)) > -1) {
            return true;
        }
        return false;
    }

    public boolean needTranslatePINRequest() {
        // The key is txcode, a dash and Intype, e.g. "061-01"; a missing value becomes the text
        // "null", and any substring match in the constant counts.
        if (GWConstant.TxcodeIntype_NeedTranslatePIN.indexOf(getHeaderField(GWConstant.C_MSG_CFG_TXCODE) + "-" + getBodyField(GWConstant.TE_Intype)) > -1) {
            return true;
        }
        return false;
    }

    public boolean needReturnTheSameSelfarea() {
        if (GWConstant.TxcodeIntype_NeedReturnTheSameSelfarea.indexOf(getHeaderField(GWConstant.C_MSG_CFG_TXCODE) + "-" + getBodyField(GWConstant.TE_Intype)) > -1) {
            return true;
        }
        return false;
    }

    public boolean isPinIncludePan() {
        if (GWConstant.TxcodeIntype_PinIncludePan.indexOf(getHeaderField(GWConstant.C_MSG_CFG_TXCODE) + "-" + getBodyField(GWConstant.TE_Intype)) > -1) {
            return true;
        }
        return false;
    }

    public boolean isPinIncludePan_Flow() {

        // The uchannel header field must pass TextUtil.stringSet before its substring test against
        // the constant.
        if (TextUtil.stringSet(getHeaderField("uchannel")) && GWConstant.USERCHANNEL_PinIncludePan.indexOf(getHeaderField("uchannel")) > -1) {
            return true;
        }
        return false;
    }

    public void debug() {
        logger.debug("header fields : ");
        debugx(hfieldsMap);
        logger.debug("body fields : ");
        debugx(bfieldsMap);
    }

    /**
     * Entries are numbered from 1 per map, in HashMap iteration order, which need not match
     * insertion order.
     */
    private void debugx(HashMap m) {
        Iterator iter = m.keySet().iterator();
        int i = 1;
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) m.get(key);
            logger.debug(i + ": " + key + "=" + value);
            i++;
        }
    }
}
