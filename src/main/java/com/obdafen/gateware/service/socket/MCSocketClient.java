/*
 * Performs synchronous request/response exchanges with a host over a plain TCP socket. Both
 * DataExchange variants pack the request with a parser, turn space bytes into 0, write it, read a
 * fixed-length header, then use the header's body-length field to read exactly that many body
 * bytes through readBody and unpack both into a new MessageData. The first variant takes host,
 * port and timeout from MCMsgParser and always closes its socket; the second takes them from the
 * caller and can keep the connection in a HoldonObject between calls. Timeouts become
 * E_MCSOCKET_TIMEOUT, other failures E_MCSOCKET_ERROR unless already a GWException.
 */
package com.obdafen.gateware.service.socket;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.config.flow.GWActionData;
import com.obdafen.gateware.config.flow.GWActionList;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MCMsgParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.voice.HoldonObject;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class MCSocketClient {

	private static Logger logger = Logger.getLogger("MCSocketClient");
	
	/**
	 * Loops because one read may return fewer bytes than asked: for blen 20000 the reads ask for
	 * at most 8192, 8192 and 3616 bytes. A stream that ends first raises EOFException, and blen 0
	 * returns an empty array without reading.
	 */
	private static byte[] readBody(InputStream inStream, int blen) throws IOException {
		if(blen < 0)
			throw new IOException("invalid body length: " + blen);
		// Capacity is capped at 8192 so a large declared length is not allocated before any byte
		// has arrived.
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(blen, 8192));
		byte[] chunk = new byte[8192];
		while(body.size() < blen){
			int n = inStream.read(chunk, 0, Math.min(chunk.length, blen - body.size()));
			if(n < 0)
				throw new EOFException("incomplete body: " + body.size() + "/" + blen);
			body.write(chunk, 0, n);
		}
		return body.toByteArray();
	}
	
	
	public static MessageData DataExchange(MessageData reqMsg) throws GWException{
		Socket socket = null ;
		InputStream inStream = null;
		OutputStream outStream = null;
		
		
		String hostaddr = null;
		int  hostport =0;
		int  hostTimeout = 0; 		
        

		try {
			MCMsgParser parser = new MCMsgParser() ;
			hostaddr = parser.getHostAddr();
			hostport = parser.getHostPort();
			hostTimeout = parser.getHostTimeout();
			
			socket = new Socket(hostaddr, hostport);			
			socket.setSoTimeout(hostTimeout) ;
			inStream = socket.getInputStream();
		    outStream = socket.getOutputStream();	  
		    
           	byte[] bReqMsg =  parser.packMessage(reqMsg,true);
           	// Every space byte becomes 0, so a packet A,B,' ',C goes out as A,B,0,C.
           	for(int i=0;i<bReqMsg.length;i++)
           		if(bReqMsg[i]==' ')
           			bReqMsg[i] = 0 ;
           	
			outStream.write(bReqMsg);
			logger.info("send packet["+new String(bReqMsg)+"]");
			
           	int hlen = parser.getRespMsgHeaderLength() ;			
			byte[] bHeader = new byte[hlen] ;
			// Reads until all hlen header bytes have arrived, however the host splits them.
			new DataInputStream(inStream).readFully(bHeader);			
			logger.info("recv header["+new String(bHeader)+"]");
						
			MessageData respMsg = parser.unpackHeader(bHeader, false);	//再解包头
			// The response gets the request's transaction code before getMessageDefine is called
			// on it.
			respMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE));	 
		    GWMessage msg = parser.getMessageDefine(respMsg,false);	//取界面
		    // The length is text in the header field named by the message definition; anything
		    // parseInt rejects, including surrounding spaces, ends as E_MCSOCKET_ERROR.
		    int blen = Integer.parseInt(respMsg.getHeaderField(msg.getBodyLengthField()));	       	    		   
		    byte[] bBody = readBody(inStream, blen) ;
		    logger.info("recv body["+new String(bBody)+"]");
			parser.unpackBody(bBody, respMsg, false);	//最后解包体
			
			return respMsg ;
			
		}catch(SocketTimeoutException ste){	
			ste.printStackTrace() ;
			throw new GWException(GWErrorCode.E_MCSOCKET_TIMEOUT);	   	    
			
		}catch(Exception ex){
			ex.printStackTrace(); 
			logger.error("DataExchange error:"+ex.getMessage()) ;
			if(ex instanceof GWException)
				throw ((GWException)ex) ;
			else
				throw new GWException(GWErrorCode.E_MCSOCKET_ERROR);
			
		}finally{ 
			// Closing errors are only printed, so they never replace the result or the exception
			// already leaving the method.
			try {
				if(inStream!=null){inStream.close();}
				if(outStream!=null){outStream.close();}				
				if(socket!=null){socket.close();}
			} catch (Exception ex) {
				ex.printStackTrace(); 
			}	   	     			
		}   	    
	}
	
	public static MessageData DataExchange(String hostaddr,int hostport,int hostTimeout,
			IMessageParser parser,MessageData reqMsg,HoldonObject holdon) throws GWException{
		Socket socket = null ;
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// A new connection is opened when there is no holder or the holder reports isInit;
			// otherwise the holder's socket and streams are reused.
			if(holdon==null||holdon.isInit()){
				socket = new Socket(hostaddr, hostport);
				socket.setSoTimeout(hostTimeout) ;
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
			}else{
				socket = holdon.getSocket();
				inStream = holdon.getInputStream();
				outStream = holdon.getOutputStream();				
			}	  
           	byte[] bReqMsg =  parser.packMessage(reqMsg,true);
           	for(int i=0;i<bReqMsg.length;i++)
           		if(bReqMsg[i]==' ')
           			bReqMsg[i] = 0 ;
           	
			outStream.write(bReqMsg);
			logger.info("send packet["+new String(bReqMsg)+"]");
			
           	int hlen = parser.getRespMsgHeaderLength() ;			
			byte[] bHeader = new byte[hlen] ;
			new DataInputStream(inStream).readFully(bHeader);			
			logger.info("recv header["+new String(bHeader)+"]");
						
			MessageData respMsg = parser.unpackHeader(bHeader, false);	//再解包头
			respMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, reqMsg.getHeaderField(GWConstant.C_MSG_CFG_TXCODE));	 
		    GWMessage msg = parser.getMessageDefine(respMsg,false);	//取界面
		    int blen = Integer.parseInt(respMsg.getHeaderField(msg.getBodyLengthField()));	       	    		   
		    byte[] bBody = readBody(inStream, blen) ;
		    logger.info("recv body["+new String(bBody)+"]");
			parser.unpackBody(bBody, respMsg, false);	//最后解包体
			
			return respMsg ;
			
		}catch(SocketTimeoutException ste){	
			ste.printStackTrace() ;
			throw new GWException(GWErrorCode.E_MCSOCKET_TIMEOUT);	   	    
			
		}catch(Exception ex){
			ex.printStackTrace(); 
			logger.error("DataExchange error:"+ex.getMessage()) ;
			if(ex instanceof GWException)
				throw ((GWException)ex) ;
			else
				throw new GWException(GWErrorCode.E_MCSOCKET_ERROR);
			
		}finally{ 
			// With a holder, the socket and streams are stored back in it instead of closed, even
			// after a failure, so the next call with that holder reuses them; without one they are
			// closed here.
			if(holdon!=null){
				holdon.setInputStream(inStream);
				holdon.setOutputStream(outStream);
				holdon.setSocket(socket);
			}else{
				try {
					if(inStream!=null){inStream.close();}
					if(outStream!=null){outStream.close();}				
					if(socket!=null){socket.close();}
				} catch (Exception ex) {
					ex.printStackTrace(); 
				}	   	     			
			}
		}   	    
	}
	
	/**
	 * Manual test: loads the XML configuration from the xmlPath property, builds a payment request
	 * from the input items of action PaymentActionM, sends it through the first DataExchange and
	 * logs the output items of the response.
	 */
	public static void main(String[] args) throws Exception{
		String xmlPath = PropertiesUtil.getString("xmlPath");
	    XmlConfigLoader.loadConfig(xmlPath);
	    
	    MessageData reqMsg = new MessageData();	   
		reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, GWConstant.C_TX_PAYMENT);
	    
	    
	    GWAction action = GWActionList.getAction("PaymentActionM", "m");
		
		String[]  ipNames = action.getInputItemNames() ;//获取输入项
		
	    
		for(int i=0; i<ipNames.length; i++){			
			GWActionData data = action.getInputItem(ipNames[i]) ;
			String value = data.getDataValue(); 		
			// Items without a data field are not sent.
			if(data==null||"".equals(data.getDataField())||data.getDataField()==null)
				continue ;
			String dv = data.getDataValue();
			// A value starting with @ names a method whose return value is sent instead, so @abc
			// sends UT.getMyMethodRetVal("abc").
			if(dv.startsWith("@"))
				dv = UT.getMyMethodRetVal(dv.substring(1)) ;

			value = dv;		
			reqMsg.addBodyField(data.getDataField(), value);	
			logger.debug("字段["+data.getDataField()+"]数据["+ipNames[i]+"]=["+value+"]");
			
		}
		
		MessageData respMsg = MCSocketClient.DataExchange(reqMsg) ;
		respMsg.debug();
		String[] opNames = action.getOutputItemNames() ;//获取输出项
		if(opNames!=null){
			for(int i=0; i<opNames.length; i++){
				GWActionData data = action.getOutputItem(opNames[i]) ;
				logger.debug("返回：["+opNames[i]+"]=["+respMsg.getBodyField(data.getDataField())+"]");
			}
		}
	}
}
