/*
 * Stand-in for the voice front end, the outside system that CustServiceM, PaymentActionM and the
 * lite voice steps reach through MCSocketClient. It listens where <hostcfg> of the voice message
 * XML points (127.0.0.1:19013). A request is the voice header plus the body fields joined by the
 * delimiter; 001 (card number and password) and 002 (result notice) come on the same connection,
 * which the gateway keeps open between them. Each answer is the response layout of its txcode:
 * fields the request carries (card number, password, ...) are taken from it, Retcode is
 * VoiceReturnSucc, every other field keeps its configured value or stays empty.
 * Start: mvn -q exec:java -Dexec.mainClass=com.obdafen.stubs.VoiceHostStub
 */
package com.obdafen.stubs;

import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.util.PropertiesUtil;

import java.lang.reflect.Method;

public class VoiceHostStub {

	public static void main(String[] args) throws Exception {
		// The voice XML loader is private to XmlConfigLoader; it is reached here so the main code
		// gains nothing that only this stand-in needs.
		Method load = XmlConfigLoader.class.getDeclaredMethod("LoadVoiceMsgCfg", String.class);
		load.setAccessible(true);
		if (!((Boolean) load.invoke(null, PropertiesUtil.getString("xmlPath") + PropertiesUtil.getString("VoiceMsgXml")))) {
			throw new IllegalStateException("voice message XML not loaded");
		}
		MCHostStub.serve(GWVoiceMsgCfg.getHostAddr(), GWVoiceMsgCfg.getHostPort(), true);
	}
}
