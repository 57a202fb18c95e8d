/*
 * Relays one request from a terminal to a remote host over a MINA session and writes the host's
 * reply back to the terminal's stream. initial must run first: it stores the request, the terminal
 * parser and the terminal streams, and picks iparser through MsgParserFactory by the request's
 * transaction code. sessionOpened then packs the request with iparser and writes it to the
 * session. messageReceived unpacks the reply's 5-byte header and body with iparser, repacks them
 * with tparser, writes the result to out and closes the session, after which sessionClosed closes
 * both terminal streams. exceptionCaught closes the session and the streams on any error.
 */
package com.obdafen.gateware.service.msghandler;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.packetmsg.IDMsgParser;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.packetmsg.TermMsgParser;
import com.obdafen.util.Charset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class SFZCommHandler extends IoHandlerAdapter implements IMsgCommHandler {                                    	

    
	private Logger logger = Logger.getLogger("SFZCommHandler");
	
	/**
	 * Filled in sessionOpened and copied into the response header in messageReceived, so
	 * sessionOpened must have run before a reply is unpacked.
	 */
	private String txcode = null ;
	
	private MessageData reqData = null ;
	
	private TermMsgParser tparser =  null ;				
	private IDMsgParser iparser = null ;
	
	private InputStream in = null;
	private OutputStream out = null ;
	
	private MessageData respData = null;


		
	public void initial(InputStream input,
						OutputStream output, 
						IMessageParser parser, 
						MessageData reqMsg){		

		String txcode = reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);
		iparser = (IDMsgParser) MsgParserFactory.getTermMsgParser(txcode);
		reqData = reqMsg ;
		tparser = (TermMsgParser) parser ;				
		in = input ;
		out = output ;		
	}
	
	
		
	public void exceptionCaught(IoSession session, Throwable throwable) throws Exception {		
		throwable.printStackTrace();
		session.close();	
		try{
			out.flush();	
			out.close() ;		           	
           	in.close() ;		           	
    	}catch(IOException e){
    		e.printStackTrace(); 
    		logger.debug("exceptionCaught error: "+e.getMessage()) ;	
    	}			
	}
	
	
	public void messageReceived(IoSession session, Object message) throws Exception {
		logger.info("接收身份证验证前置回应: "+session.getReadBytes()+" bytes.");
		IoBuffer buf = (IoBuffer) message;
	    // Copies every remaining buffer byte into recvMsg so the header and body can be sliced by
	    // offset.
	    ArrayList list = new ArrayList();
	    while (buf.hasRemaining()) {
	      list.add(new Byte(buf.get()));
	    }
	    byte[] recvMsg = new byte[list.size()];
	    Iterator it = list.iterator();
	    int index = 0;
	    while (it.hasNext()) {
	       recvMsg[index] = (Byte)it.next();
	      index++;
	    }  
	    if(logger.isDebugEnabled()){
	    	String ds = "";		    	
	    	for(int i=0;i<recvMsg.length;i++)
	    		ds += Charset.toHex(recvMsg[i]) ;
	    	logger.debug("debug["+ds+"]") ;
	    } 
	    String recvstr = new String(recvMsg);
	    logger.debug("收到回应["+recvMsg.length+"]["+recvstr+"]");	    
	    
	    // The first 5 bytes are the header; its body-length field, named by the message
	    // definition, says how many bytes follow.
	    byte[] bheader = new byte[5];
	    System.arraycopy(recvMsg,0,bheader,0,5);
	    respData = iparser.unpackHeader(bheader, false);	//再解包头
	    respData.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, txcode);	 
	    GWMessage msg = tparser.getMessageDefine(respData,false);	//取界面
	    String flen = msg.getBodyLengthField();
	    int blen = Integer.parseInt(respData.getHeaderField(flen).trim());	       	    
	    // With 25 bytes received, blen 20 passes and blen 21 throws, since only 20 bytes follow
	    // the header.
	    if(blen < 0 || blen > recvMsg.length - 5)
	    	throw new IOException("invalid body length: " + blen + ", received " + recvMsg.length + " bytes");
	    byte[] bbody = new byte[blen];
	    System.arraycopy(recvMsg, 5, bbody,0,blen);
	    iparser.unpackBody(bbody, respData, false);		//最后解包体	    
	    
	  	logger.debug("向终端回应报文...");
		// tparser rebuilds the reply in the terminal's format from the fields iparser unpacked.
		byte[] respByte = tparser.packMessage(respData,false) ;		//组装回应报文
		out.write(respByte) ;
		out.flush() ;
	
		/** 操作结束后关闭当前会话连接 */
		session.close() ;	   
	}
	
	
	
	public void sessionClosed(IoSession session) throws Exception {
		logger.debug("处理完成, 连接断开!");
		try{
    		out.close() ;		           	
        	in.close() ;		           	
    	}catch(IOException e){
    		e.printStackTrace(); 
    		logger.error("sessionClosed error: "+e.getMessage()) ;		
    	}			
	}
	
	
	public void sessionOpened(IoSession session) throws Exception {		
		logger.info("向身份证验证前置发送请求...") ;		
		txcode = reqData.getHeaderField(GWConstant.C_MSG_CFG_TXCODE);	
		byte[] bReqMsg =  iparser.packMessage(reqData, true);
		logger.debug("[reqmsg]["+new String(bReqMsg)+"]");
		IoBuffer wb = IoBuffer.allocate(bReqMsg.length) ;
		wb.put(bReqMsg);
	    // flip sets the limit to the bytes just put and the position to 0, so the write sends the
	    // whole request.
	    wb.flip() ;
		session.write(wb);		
		logger.info("发送完毕: "+bReqMsg.length+" bytes.") ;		
	}


	/**
	 * Empty; the exchange is driven by the session callbacks.
	 */
	public void process() throws Exception {		
			
	}
}
