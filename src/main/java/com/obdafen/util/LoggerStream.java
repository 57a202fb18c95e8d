package com.obdafen.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An OutputStream that writes each line it receives to a logger at the given level.
 */
public class LoggerStream extends OutputStream {
	private Logger logger;
	private Level level;
	private ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LoggerStream(Logger logger, Level level) {
		this.logger = logger;
		this.level = level;
	}

	public void write(int b) {
		// LF ends a line and CR is dropped, so CRLF and bare LF each log exactly one line.
		if (b == '\n') {
			flush();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	public void flush() {
		// Empty lines are never logged. A partial line waits for the next LF or an explicit flush.
		if (line.size() > 0) {
			logger.log(level, line.toString());
			line.reset();
		}
	}
}
