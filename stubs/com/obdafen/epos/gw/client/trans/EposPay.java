/*
 * Stand-in for com.obdafen.epos.gw.client.trans.EposPay of the EPOS card service client library
 * (no registry serves it), with a plain stand-in for the service behind it: it opens the ESI
 * (encrypted sensitive information) an EPOS terminal sent with its header and hands back the
 * card data for the host. Keys are identities here, so the ESI is read as its plain pieces
 * joined by '|': the PIN block (answered as Password), track 2, track 3 and private data;
 * a missing piece comes back empty.
 */
package com.obdafen.epos.gw.client.trans;

import com.obdafen.epos.gw.client.data.PayData;

public class EposPay {
	private static final String RESP_SUCC = "0000";
	/** reply items, in the order of the ESI pieces */
	private static final String[] ESI_ITEMS = { "Password", "Trk2", "Trk3", "PrivateData" };

	/** The reply, or null when the request has no ESI or no EPOS header. */
	public static PayData DoTrans(PayData req) {
		String esi = req.getItem("ESI");
		if (esi == null || req.getItem("EposHeader") == null)
			return null;
		String[] pieces = esi.split("\\|", -1);
		PayData ret = new PayData();
		ret.setMcSequenceNo(req.getItem("McSequenceNo"));
		ret.setTransType(req.getItem("TransType"));
		ret.addItem("RespCode", RESP_SUCC);
		for (int i = 0; i < ESI_ITEMS.length; i++)
			ret.addItem(ESI_ITEMS[i], i < pieces.length ? pieces[i] : "");
		return ret;
	}
}
