/*
 * Process-wide registry of client ACL entries, indexed by port for lookup and kept in insertion
 * order for iteration; clear() empties both views together.
 */
package com.obdafen.gateware.config.acl;

import java.util.Hashtable;
import java.util.Vector;

public class ClientsACLConfig {

	private static Hashtable htClientACLs = new Hashtable();

	private static Vector vecClientACLs = new Vector();

	/**
	 * Port lookups keep only the last entry added per port, while the ordered list keeps every
	 * added entry, so getSize() can exceed the number of distinct ports.
	 */
	public static void addClientACL(ClientACL clientACL) {
		htClientACLs.put(clientACL.getPort(), clientACL);
		vecClientACLs.add(clientACL);
	}

	public static ClientACL getClientACL(String port) {
		return (ClientACL) htClientACLs.get(port);
	}

	public static int getSize() {
		return vecClientACLs.size();
	}

	public static ClientACL getClientACLByIdx(int idx) {
		if (idx >= 0 && idx < vecClientACLs.size()) {
			return (ClientACL) vecClientACLs.get(idx);
		}
		return null;
	}

	public static void clear() {
		htClientACLs.clear();
		vecClientACLs.clear();
	}

}
