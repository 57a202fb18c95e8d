/*
 * Opens a channel to the security subsystem for PIN translation. Host, port, connect timeout and
 * idle time are read from configuration into static fields once, when the class is initialized.
 * Each construction then passes them and a new FSCTranslatePINMsg to the base channel.
 */
package com.obdafen.channel.security;

import com.obdafen.util.TextUtil;
import com.obdafen.util.channel.BaseChannel;
import com.obdafen.util.configuration.Configuration;

public class SCTranslatePINChannel extends BaseChannel {

	private static String channelHost;
	private static int channelPort;
	private static int connectTimeout;
	private static int bothIdleTime;
	
	static {
		// Keys are the class's simple name plus a suffix, for example
		// SCTranslatePINChannel-BothIdleTime. The values are set before any constructor reads
		// them.
		if(!TextUtil.stringSet(channelHost)) {
			synchronized(SCTranslatePINChannel.class) {
				if(!TextUtil.stringSet(channelHost)) {
					channelHost   = Configuration.getString(new StringBuilder(SCTranslatePINChannel.class.getSimpleName()).append("-ChannelHost").toString());
					// A non-integer value here fails class initialization, so later uses of the
					// class throw NoClassDefFoundError.
					channelPort   = Integer.parseInt(Configuration.getString(new StringBuilder(SCTranslatePINChannel.class.getSimpleName()).append("-ChannelPort").toString()));
					connectTimeout= Integer.parseInt(Configuration.getString(new StringBuilder(SCTranslatePINChannel.class.getSimpleName()).append("-ConnectTimeout").toString()));
					bothIdleTime  = Integer.parseInt(Configuration.getString(new StringBuilder(SCTranslatePINChannel.class.getSimpleName()).append("-BothIdleTime").toString()));
				}
			}
		}
	}
	
	public SCTranslatePINChannel() throws Exception {
		super(channelHost, channelPort, connectTimeout, bothIdleTime, new FSCTranslatePINMsg());
	}
	
}
