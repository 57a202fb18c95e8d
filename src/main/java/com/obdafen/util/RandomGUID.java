package com.obdafen.util;

import java.util.UUID;

public class RandomGUID {
	/**
	 * A random GUID packed into 32 hex characters (no separators), fit for a session id
	 * carried in key=value& text.
	 */
	public static String getPackGUID() {
		// The 36-character UUID minus its four dashes leaves 32.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
