/*
 * Runs a single-threaded TCP server that handles one client at a time: it reads one line, logs it,
 * and answers with the current date and time followed by CRLF before closing the connection. It
 * loops until the process ends or the listening socket cannot be opened.
 */
package com.obdafen.gateware.test;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.apache.log4j.Logger;

public class TestSocketServer {

	public final static int DEFAULT_PORT = 13;
	private static Logger logger = Logger.getLogger(TestSocketServer.class.getName());
	
	public static void main(String[] args) {
		
		int port = DEFAULT_PORT;
		if (args.length > 0) {
			try {
				port = Integer.parseInt(args[0]);
				if (port < 0 || port >= 65536) {
					logger.info("Port must between 0 and 65535");
					return;
				}
			} catch (NumberFormatException ex) {
				// A non-numeric argument prints the trace and leaves port at 13.
				ex.printStackTrace();
			}
		}
		
		try {
			ServerSocket server = new ServerSocket(port);
			Socket connection = null;
			while (true) {
				try {
			    	connection = server.accept();
					InputStream in = new BufferedInputStream(connection.getInputStream());
					StringBuffer sb = new StringBuffer();
					while (true) {
						int c = in.read();
						// Reading stops at the first CR, LF or end of stream; each byte is
						// appended as one char, so multi-byte text is split per byte.
						if (c == '\r' || c == '\n' || c == -1) {
							break;
						} else {
							sb.append((char) c);
						}
					}
			    	logger.info(sb.toString());
					Writer out = new OutputStreamWriter(connection.getOutputStream());
					Date now = new Date();
					out.write(now.toString() + "\r\n");
					out.flush();
					connection.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					try {
						if (connection != null) {
                            connection.close();
                        }
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException ex) {
			System.err.println(ex);
		}
		
	}

}
