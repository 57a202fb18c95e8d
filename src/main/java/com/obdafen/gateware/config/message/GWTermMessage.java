package com.obdafen.gateware.config.message;

/**
 *  终端通用为报文;
 */
public class GWTermMessage extends GWTransMsg {
}
