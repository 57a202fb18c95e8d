/*
 * Declares a single operation that sends a message and returns a reply message.
 */
package com.obdafen.util.channel;

import com.obdafen.util.msg.Msg;

public interface Channel { 
  
    public abstract Msg send(Msg msg) throws Exception;
    
}
