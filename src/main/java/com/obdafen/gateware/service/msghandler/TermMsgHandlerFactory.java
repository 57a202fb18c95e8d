/*
 * Returns the message handler for a transaction code: the class configured for that code, or the
 * default handler class when none is configured, instantiated through UT.getInstance.
 */
package com.obdafen.gateware.service.msghandler;

import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.util.UT;

public class TermMsgHandlerFactory {	

	public static IMsgCommHandler getMsgCommHandler(String txcode){		
		String className = GWTermMsgConfig.getMsgHandlerClass(txcode) ;	
		if(className==null)
			className = GWTermMsgConfig.getDefaultMsgHandlerClass() ;	
		
		return (IMsgCommHandler)UT.getInstance(className);		
	}	
	
 
}
