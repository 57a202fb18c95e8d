/*
 * Keeps a static registry of loaded lite procedures under the key "txcode-mccode". A request is
 * matched by taking the txcode from its header and the merchant id from its body. For example,
 * txcode "T01" with merchant "M9" looks up "T01-M9". isLiteProc reports whether such a procedure
 * exists.
 */
package com.obdafen.gateware.lite.config;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.util.UT;

import java.util.Hashtable;

public class GWLiteProcs {

	private static Hashtable htProcs = new Hashtable();

	public static void addProc(GWLiteProc proc) {
		// A second procedure with the same txcode and mccode replaces the first.
		htProcs.put(proc.getTxcode() + "-" + proc.getMccode(), proc);
	}

	public static GWLiteProc getProc(String txcode, String mccode) {
		return (GWLiteProc) htProcs.get(txcode + "-" + mccode);
	}

	public static GWLiteProc getProc(MessageData msg) {
		String txcode = msg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		String mccode = msg.getBodyField(GWConstant.C_MSG_CFG_MCMERCHANTID);
		return getProc(txcode, mccode);
	}

	public static boolean isLiteProc(MessageData msg) {
		GWLiteProc proc = getProc(msg);
		if (proc != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empties each procedure's step list before clearing the table, so procedures still held
	 * elsewhere lose their steps as well.
	 */
	public static void clear() {
		String[] keys = UT.getHashNames(htProcs);
		for (int i = 0; i < keys.length; i++) {
			GWLiteProc proc = (GWLiteProc) htProcs.get(keys[i]);
			proc.clear();
		}
		htProcs.clear();
	}

}
