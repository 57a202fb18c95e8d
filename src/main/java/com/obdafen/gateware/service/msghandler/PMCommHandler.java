/*
 * Empty MINA handler adding nothing to IoHandlerAdapter's defaults.
 */
package com.obdafen.gateware.service.msghandler;

import org.apache.mina.common.IoHandlerAdapter;

public class PMCommHandler extends IoHandlerAdapter {
}
