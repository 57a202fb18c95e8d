package com.obdafen.util.channel;

import com.obdafen.util.msg.Msg;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

/**
 * One handler per exchange: it writes sendMsg when the session opens, fills recvMsg once the reply
 * has arrived (over one or more reads), then closes.
 */
public class ChannelHandle extends IoHandlerAdapter{

	private static Logger logger = Logger.getLogger(ChannelHandle.class);
	
	private Msg sendMsg;
    private Msg recvMsg;
    // The bytes received so far, kept until the reply is complete.
    private IoBuffer received = IoBuffer.allocate(256).setAutoExpand(true);
	
	public ChannelHandle(Msg sendMsg, Msg recvMsg){
		this.sendMsg = sendMsg;
		this.recvMsg = recvMsg;
	}
	
	public Msg getRecvMsg() {
		return recvMsg;
	}

	@Override
    public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        // A read or both-idle timeout (the one the channels configure) closes the session, which
        // releases the caller waiting on the close future.
        if(status == IdleStatus.READER_IDLE || status == IdleStatus.BOTH_IDLE){
            session.close();
        }
    }
	
	@Override
	public void sessionOpened(IoSession session) throws Exception{
		
		byte[] sendbs= sendMsg.pack();
		// new String uses the platform default charset, so non-ASCII bytes may log garbled.
		logger.info(new StringBuilder("将要发送的报文是[").append(sendbs.length).append("],[").append(new String(sendbs)).append("]").toString());
		IoBuffer buffer = IoBuffer.allocate(sendbs.length);
		buffer.put(sendbs);
		// flip sets limit to the written length and position to 0 so all packed bytes are sent.
		buffer.flip();
		session.write(buffer);
	}
	
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
    	
    	logger.warn(new StringBuilder("异常: [").append(cause.getMessage()).append("]").toString());
    	
    	cause.printStackTrace();
    	
        // Closing after an error returns recvMsg with whatever was unpacked so far.
        session.close();
        
    }
    
    @Override
    public void sessionClosed(IoSession session) throws Exception{
    	
    	logger.info("关闭和服务器的连接");
    }

	@SuppressWarnings("unchecked")
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		
		received.put((IoBuffer)message);
		IoBuffer buf = received.duplicate().flip();
		
		// Without a header, every byte in this buffer is treated as body.
		if( !recvMsg.hasMsgHeader() ){
		
			List<Byte> allBytesList = new ArrayList<Byte>(); 
			while(buf.hasRemaining()){
				allBytesList.add(new Byte(buf.get()));
			}	
			
			byte[] allBytes = new byte[allBytesList.size()];
			
			int count = 0;
			for(Byte b : allBytesList){
				allBytes[count++] = b.byteValue();
			}
			recvMsg.unpackMsgBody(allBytes);
		}
		else{
			
			int msgHeaderLength = recvMsg.getMsgHeaderLength();
			// Until the whole header has arrived, waits for the next read.
			if(buf.remaining() < msgHeaderLength){
				return;
			}
			
			byte[] msgHeaderBytes = new byte[msgHeaderLength];
			for(int i=0; i<msgHeaderLength && buf.hasRemaining(); i++){
				msgHeaderBytes[i] = buf.get();
			}
			
			recvMsg.unpackMsgHeader(msgHeaderBytes);
			
			int msgBodyLength = recvMsg.getMsgHeader().getMsgBodyLength();
			
			// A declared body length of zero or less means all remaining bytes form the body.
			if(msgBodyLength <= 0){
				
				List<Byte> msgBodyBytesList = new ArrayList<Byte>(); 
				while(buf.hasRemaining()){
					msgBodyBytesList.add(new Byte(buf.get()));
				}	
				
				byte[] msgBodyBytes = new byte[msgBodyBytesList.size()];
				
				int count = 0;
				for(Byte b : msgBodyBytesList){
					msgBodyBytes[count++] = b.byteValue();
				}
				recvMsg.unpackMsgBody(msgBodyBytes);
			}
			else{
				// Until the declared body has arrived, waits for the next read; bytes past the
				// declared length are ignored.
				if(buf.remaining() < msgBodyLength){
					return;
				}
				int bodyBytesLength = Math.min(msgBodyLength, buf.remaining());
				byte[] msgBodyBytes = new byte[bodyBytesLength];
				for(int i=0; i<bodyBytesLength && buf.hasRemaining(); i++){
					msgBodyBytes[i] = buf.get();
				}	
				recvMsg.unpackMsgBody(msgBodyBytes);
			}
		}
		
		// Closing ends the exchange. Without a header, or with a declared body length of zero or
		// less, the first received buffer is the whole reply.
		session.close();
		
	}
}
