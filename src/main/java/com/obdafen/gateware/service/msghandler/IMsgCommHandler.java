/*
 * Contract for relaying one terminal request: initial supplies the terminal's streams, its parser
 * and the parsed request before process runs.
 */
package com.obdafen.gateware.service.msghandler;

import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;

import java.io.InputStream;
import java.io.OutputStream;

public interface IMsgCommHandler {

	public void initial(InputStream in, OutputStream out, IMessageParser tparser, MessageData reqData);

	public void process() throws Exception;

}
