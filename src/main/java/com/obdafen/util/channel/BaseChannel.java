package com.obdafen.util.channel;

import com.obdafen.util.concurrent.EbsExecutorServiceFactory;
import com.obdafen.util.concurrent.EbsTask;
import com.obdafen.util.msg.Msg;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.SimpleIoProcessorPool;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Each instance keeps the message being sent in a field and disposes its connector after one
 * exchange, so use one instance per send.
 */
public abstract class BaseChannel implements Serializable, Channel, EbsTask{
	
	private static final long serialVersionUID = 23451135203731936L;
	
	private static ExecutorService es;
	private static SimpleIoProcessorPool processPool;
	private static Map<String, InetSocketAddress> SAMap;
	
	private InetSocketAddress address;
	protected IoConnector connector;
	
	private Msg sendMsg;
	private Msg recvMsg;
	
	static {
    	
    	// The pool and 30 NIO processors are static and shared by every channel.
    	if(es == null)
    		es = EbsExecutorServiceFactory.newCachedThreadPool();
    	
    	if(processPool == null)
    		processPool = new SimpleIoProcessorPool(NioProcessor.class, 30);
    	
    	SAMap = new ConcurrentHashMap<String, InetSocketAddress>();
	}
  
    public BaseChannel(String channelHost, int channelPort, int connectTimeout, int bothIdleTime, Msg recvMsg)throws Exception{
    	
		this.recvMsg = recvMsg; 
		
		String key = new StringBuilder(String.valueOf(channelHost)).append(channelPort).toString();
		
    	// A cached address is reused when present; otherwise a new one is resolved.
    	if( (address = SAMap.get(key)) == null){
    		address = new InetSocketAddress(channelHost, channelPort);
    	}
    	
    	connector = new NioSocketConnector(processPool);
    	connector.setConnectTimeout(connectTimeout);
		// The sessions' idle time (the connector's own is the service's, which closes nothing).
		connector.getSessionConfig().setBothIdleTime(bothIdleTime);
    }
    
	@Override
    public Msg send(Msg sendMsg) throws Exception{
		
		this.sendMsg = sendMsg;
		
		// Blocks the caller until this exchange's own result is ready.
		return (Msg) es.submit(this).get();
    }

	@Override
	public Msg call() throws Exception {
		
		ChannelHandle handler = new ChannelHandle(sendMsg, recvMsg);
		connector.setHandler(handler);
		try {
			ConnectFuture future = connector.connect(address);
			future.awaitUninterruptibly();
			// Waits until the handler or the peer closes the session, so the reply has been unpacked
			// before it is returned.
			future.getSession().getCloseFuture().awaitUninterruptibly();
		} finally {
			// The connector is released here, also when the connection fails, so the instance
			// cannot connect again.
			connector.dispose();
		}
		return handler.getRecvMsg();
	}
}
