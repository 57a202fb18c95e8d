/*
 * Holds a socket and its streams so they can be closed together; isInit reports true only until
 * any setter is called, and holdoff does not reset it.
 */
package com.obdafen.gateware.voice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HoldonObject {
	private Socket socket = null;
	private InputStream ins = null;
	private OutputStream ons = null;
	private boolean isInit = true;
	
	public Socket getSocket() {
		return socket;
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
		this.isInit = false;
	}
	public InputStream getInputStream() {
		return ins;
	}
	public void setInputStream(InputStream ins) {
		this.ins = ins;
		this.isInit = false;
	}
	public OutputStream getOutputStream() {
		return ons;
	}
	public void setOutputStream(OutputStream ons) {
		this.ons = ons;
		this.isInit = false;
	}
	public boolean isInit() {
		return this.isInit;
	}
	public void holdoff() {
		// Closes input, then output, then the socket; an exception stops the remaining closes, and
		// the fields keep their references afterwards.
		try {
			if (ins != null) {
				ins.close();
			}
			if (ons != null) {
				ons.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
