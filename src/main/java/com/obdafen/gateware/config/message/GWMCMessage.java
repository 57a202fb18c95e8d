package com.obdafen.gateware.config.message;

/**
 *  门诊系统中的报文;
 */
public class GWMCMessage extends GWTransMsg {
}
