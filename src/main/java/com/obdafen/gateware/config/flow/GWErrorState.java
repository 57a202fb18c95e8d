/*
 * A GWNode subtype with no members of its own.
 */
package com.obdafen.gateware.config.flow;

public class GWErrorState extends GWNode {
	public GWErrorState() {}
}
