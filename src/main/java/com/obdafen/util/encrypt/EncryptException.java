/*
 * Carries an error code with optional custom and detail texts, each of which is empty unless a
 * constructor sets it.
 */
package com.obdafen.util.encrypt;

public class EncryptException extends Exception {
	
	private static final long serialVersionUID = -2756721138497064121L;
	private String errCode = "";
	private String customInfo = "";
	private String detailInfo = "";

	public EncryptException() {}

	public EncryptException(String _errCode) {
		super();
		errCode = _errCode;
	}
	
	public EncryptException(String _errCode, String customMsg) {
		super();
		errCode = _errCode;
		customInfo = customMsg;
	}
	
	public EncryptException(String _errCode, String customMsg, String detailMsg) {
		super();
		errCode = _errCode;
		customInfo = customMsg;
		detailInfo = detailMsg;
	}
	
	/**
	 * Returns the error code rather than a descriptive text; the custom and detail texts are read
	 * only through their own getters.
	 */
	public String getMessage() {
		return errCode;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public String getDetailInfo() {
		return detailInfo;
	}
}
