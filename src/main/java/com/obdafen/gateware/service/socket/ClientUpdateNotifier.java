/*
 * Sends a one-byte notification, given by type, to every client in GWClientList, opening a fresh
 * socket per client and closing it right after the write. A failure with one client is printed and
 * the loop goes on with the next one.
 */
package com.obdafen.gateware.service.socket;

import com.obdafen.gateware.config.message.GWClient;
import com.obdafen.gateware.config.message.GWClientList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ClientUpdateNotifier {

	public static void notifyClients(byte type){
		int count = GWClientList.size() ;
		for(int i=0; i<count; i++){
			Socket socket = null ;
			InputStream inStream = null;
			OutputStream outStream = null;
			try{
				GWClient client = GWClientList.getClient(i) ;
				socket = new Socket(client.getIp(), client.getPort());
				socket.setSoTimeout(client.getTimeout()) ;
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
				outStream.write(type) ;
				outStream.flush();				
			}catch(Exception ex){
				ex.printStackTrace(); 
			}finally{ 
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
}
