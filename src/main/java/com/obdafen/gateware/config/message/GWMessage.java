/*
 * Describes one side of a transaction message as an ordered list of body fields, plus the name of
 * the body field that carries the length. A GWTransMsg holds one instance for its request and one
 * for its response. Fields are found by name or by index, and getDefinedBodyLength adds up their
 * declared lengths. A body that was never set reads as empty everywhere.
 */
package com.obdafen.gateware.config.message;

import java.util.LinkedList;

/**
 *  report messages;
 */
public class GWMessage {
    private String bodyLengthField = null; // 报文体中标志长度的数据域
    private LinkedList body = null; // 定义的报文体部分;

    /**
     * constructor;
     */
    public GWMessage() {
    }

    /**
     * set body Length Field
     * @param f
     */
    public void setBodyLengthField(String f) {
        bodyLengthField = f;
    }

    /**
     * get body Length Field;
     * @return
     */
    public String getBodyLengthField() {
        return bodyLengthField;
    }


    /**
     * 设置报文定义体(body)
     * @param fields LinkedList of GWMsgField;
     */
    public void setBodyFields(LinkedList fields) {
        // Stores the given list reference as it is, so later addBodyField calls also append to the
        // caller's list.
        body = fields;
    }

    /**
     * 在某个报文中添加体结构;
     * @param field GWMsgField;
     */
    public void addBodyField(GWMsgField field) {
        // The body list is created on the first add if setBodyFields was not called.
        if (body == null) {
            body = new LinkedList();
        }
        body.add(field);
    }

    /**
     * 取得某个报文的域;
     * @param fieldName
     * @return
     */
    public GWMsgField getBodyField(String fieldName) {
        if (body != null) {
            for (int i = 0; i < body.size(); i++) {
                GWMsgField f = (GWMsgField) body.get(i);
                // Returns the first match in insertion order.
                if (f.getName().equals(fieldName)) {
                    return f;
                }
            }
            return null;
        } else
            return null;
    }

    /**
     * 取得某个报文的定义域个数
     * @return
     */
    public int getBodyFieldSize() {
        if (body != null) {
            return body.size();
        } else {
            return 0;
        }
    }

    /**
     * 取得某个报文的定义域(索引);
     * @param index
     * @return
     */
    public GWMsgField getBodyField(int index) {
        if (body != null) {
            // An index outside 0 to size-1 gives null, not an exception.
            if (index < 0 || index >= body.size()) {
                return null;
            } else {
                return (GWMsgField) body.get(index);
            }
        } else {
            return null;
        }
    }

    /**
     * 取得某个报文的定义体长度；
     * @return
     */
    public int getDefinedBodyLength() {
        // Sums the declared lengths; fields of 10, 20 and 5 give 35, and an unset body gives 0.
        int ret = 0;
        if (body != null) {
            for (int i = 0; i < body.size(); i++) {
                GWMsgField field = (GWMsgField) body.get(i);
                ret += field.getLength();
            }

        }
        return ret;
    }
}
