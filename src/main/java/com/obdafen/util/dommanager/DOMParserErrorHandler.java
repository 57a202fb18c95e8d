/*
 * Reports parser warnings, errors and fatal errors to standard error, each prefixed with its
 * severity and a file:line:column location. Warnings and errors are only printed, so parsing
 * continues; a fatal error is rethrown, which stops the parse.
 */
package com.obdafen.util.dommanager;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParserErrorHandler implements ErrorHandler {

	public void error(SAXParseException exception) {
		System.err.println("[Error] " + getLocationString(exception) + ": " + exception.getMessage());
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		System.err.println("[Fatal Error] " + getLocationString(exception) + ": " + exception.getMessage());
		throw exception;
	}

	private String getLocationString(SAXParseException ex) {
		StringBuffer str = new StringBuffer();
		String systemId = ex.getSystemId();
		if (systemId != null) {
			int index = systemId.lastIndexOf('/');
			if (index != -1)
				systemId = systemId.substring(index + 1);
			str.append(systemId);
		}
		str.append(':');
		str.append(ex.getLineNumber());
		str.append(':');
		str.append(ex.getColumnNumber());
		return str.toString();
	}

	public void warning(SAXParseException exception) {
		System.err.println("[Warning] " + getLocationString(exception) + ": " + exception.getMessage());
	}

}
