/*
 * Opens a channel to the security subsystem for the fetch-work-key call. Host, port, connect
 * timeout and idle time are read from configuration into static fields once, when the class is
 * initialized. Each construction then hands these settings and a new FSCFetchWorkKeyMsg to the
 * base channel.
 */
package com.obdafen.channel.security;

import com.obdafen.util.TextUtil;
import com.obdafen.util.channel.BaseChannel;
import com.obdafen.util.configuration.Configuration;

public class SCFetchWorkKeyChannel extends BaseChannel {

	private static String channelHost;
	private static int channelPort;
	private static int connectTimeout;
	private static int bothIdleTime;
	
	static {
		// Keys are the class's simple name plus a suffix, for example
		// SCFetchWorkKeyChannel-ChannelHost. The block runs during class initialization, before
		// any constructor reads the fields.
		if(!TextUtil.stringSet(channelHost)) {
			synchronized(SCFetchWorkKeyChannel.class) {
				if(!TextUtil.stringSet(channelHost)) {
					channelHost   = Configuration.getString(new StringBuilder(SCFetchWorkKeyChannel.class.getSimpleName()).append("-ChannelHost").toString());
					// Port and both times must parse as integers; otherwise class initialization
					// fails and later uses of the class throw NoClassDefFoundError.
					channelPort   = Integer.parseInt(Configuration.getString(new StringBuilder(SCFetchWorkKeyChannel.class.getSimpleName()).append("-ChannelPort").toString()));
					connectTimeout= Integer.parseInt(Configuration.getString(new StringBuilder(SCFetchWorkKeyChannel.class.getSimpleName()).append("-ConnectTimeout").toString()));
					bothIdleTime  = Integer.parseInt(Configuration.getString(new StringBuilder(SCFetchWorkKeyChannel.class.getSimpleName()).append("-BothIdleTime").toString()));
				}
			}
		}
	}
	
	public SCFetchWorkKeyChannel() throws Exception {
		super(channelHost, channelPort, connectTimeout, bothIdleTime, new FSCFetchWorkKeyMsg());
	}

}
