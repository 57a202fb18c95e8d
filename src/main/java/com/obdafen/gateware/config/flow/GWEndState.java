package com.obdafen.gateware.config.flow;

/**
 * The end Node of <CODE>GWLogic</CODE>.
 * <BR>
 * The GWEndState has no fellows.
 *
 */
public class GWEndState extends GWNode {
	public GWEndState() {}
}
