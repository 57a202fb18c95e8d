/*
 * Creates IMessageParser objects by passing a class name read from configuration to UT.getInstance
 * and casting the result, with one lookup each for the MC, voice and terminal channels.
 */
package com.obdafen.gateware.packetmsg;

import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.util.UT;

public class MsgParserFactory{
    public static IMessageParser getMCMsgParser(){
        return (IMessageParser)UT.getInstance(GWMCMsgConfig.getMsgParserClass());
    }
    public static IMessageParser getVoiceMsgParser(){
        return (IMessageParser)UT.getInstance(GWVoiceMsgCfg.getMsgParserClass());
    }
    public static IMessageParser getTermMsgParser(){
    	return (IMessageParser)UT.getInstance(GWTermMsgConfig.getDefaultMsgParserClass());
    }
    /**
     * Uses the parser class configured for this transaction code; a null or blank entry falls back
     * to the terminal default class that the no-argument overload uses.
     */
    public static IMessageParser getTermMsgParser(String txcode){
    	String clz=GWTermMsgConfig.getMsgParserClass(txcode);
    	if(clz==null||"".equals(clz.trim()))
    		clz=GWTermMsgConfig.getDefaultMsgParserClass();
    	return (IMessageParser)UT.getInstance(clz);
    }
}
