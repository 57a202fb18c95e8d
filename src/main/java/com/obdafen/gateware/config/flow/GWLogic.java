/*
 * Keeps one process-wide registry of GWTransaction definitions keyed by transaction code, in
 * static fields shared by every caller, along with a script import string and a logic path.
 * addTransaction creates the map lazily and rejects a duplicate code with GWException "E046".
 * getTransaction, removeTransaction and getTxcodes use the map directly, so they need at least one
 * addTransaction first. clear empties the map but keeps the object.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.UT;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The <CODE>GWTransaction</CODE> list. 
 */
public class GWLogic {
	private static HashMap transMap = null;    	//GWTransaction list
	private static String scriptImport = null;
	private static String logicPath = null;	
	public GWLogic() {
		
	}
	public static String getScriptImport() {
		return scriptImport;
	}

	public static void setScriptImport(String scriptImport) {
		GWLogic.scriptImport = scriptImport;
	}

	public static void addTransaction(GWTransaction tran) throws GWException {
		if (transMap == null) {
			transMap = new HashMap();
		}
		if (transMap.containsKey(tran.getTxcode())) {
			throw new GWException("E046");
		}
		transMap.put(tran.getTxcode(), tran);
	}
	//根据交易码获取GWTransaction
	public static GWTransaction getTransaction(String txcode) {
		return (GWTransaction) transMap.get(txcode);
	}
	// 根据交易代码删除交易定义
	public static void removeTransaction(String txcode) {
		transMap.remove(txcode);
	}
	// 取得交易代码列表清单
	public static String[] getTxcodes() {
		return UT.getHashNames(transMap);
	}
	
	public static int getTransactionSize() {
		if (transMap == null) {
			return 0;
		} else {
			return transMap.size();
		}
	}
	
	/**
	 * Returns null when the registry is empty. Otherwise it gives one row per transaction holding
	 * name, code and merchant id, in HashMap iteration order.
	 */
	public static String[][] getTxCodeList() {
		String[][] ret = null;
		if (getTransactionSize() > 0) {
			ret = new String[getTransactionSize()][3];
			Iterator it = transMap.keySet().iterator();
			GWTransaction t;
			int i=0;
			while (it.hasNext()) {
				String txcode = (String) it.next();
				t = (GWTransaction)transMap.get(txcode);
				ret[i][0] = t.getName();	// Transaction Name
				ret[i][1] = t.getTxcode();
				ret[i][2] = t.getMerchantId();
				i++;
			}
		}
		return ret;
	}
	
	public static String getLogicPath() {
		return logicPath;
	}
	
	public static void setLogicPath(String logicPath) {
		GWLogic.logicPath = logicPath;
	}
	
	public static void clear() {
		if (transMap != null)
			transMap.clear();
	}
}
