/*
 * Keeps a static, process-wide table from message code to message text. getMsgInfo gives null for
 * an unknown code, and getUpdateMsgInfo puts info in place of "@" through UT.strReplace.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.util.UT;

import java.util.HashMap;

/**
 * 管理系统标准返回信息代码与其内容
 *
 */
public class GWMsgCode{
	
	private  static HashMap htMsgCodes = new HashMap();//保存所有可能用到的标准code与msg
	public GWMsgCode() {
	}
	
	public static String getMsgInfo(String code){
		return (String)htMsgCodes.get(code);
	}
	public static String getUpdateMsgInfo(String code,String info)
	{
		String ret="";
		ret=getMsgInfo(code);
		ret=UT.strReplace(ret,"@",info);
		return ret;
	}

	public static void addMsgInfo(String code, String info){
		htMsgCodes.put(code,info);
	}
	
	public static void clear(){
		htMsgCodes.clear();
	}
}
