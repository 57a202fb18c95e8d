package com.obdafen.gateware.exception;

import com.obdafen.gateware.config.flow.GWMsgCode;

/**
 * 异常对象，封装异常码、异常说明、替换信息等
 * 
 * 
 */
public class GWException extends Exception {

	private static final long serialVersionUID = 1L;
	private String errCode = "";
	private String errMsg = "";
	private String errReplace = "";

	/**
	 * 根据错误编码装载错误说明
	 * 
	 * @param errCode
	 *            错误编码
	 */
	public GWException(String errCode) {
		// The message is looked up from the code once, at construction, so a later change to the
		// message table does not affect this exception.
		this.errCode = errCode;
		this.errMsg = GWMsgCode.getMsgInfo(errCode);
	}

	/**
	 * 根据错误编码和错误说明装载
	 * 
	 * @param errCode
	 *            错误编码
	 * @param errMsg
	 *            错误说明
	 */
	public GWException(String errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	/**
	 * gwException构造函数
	 * 
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 * @param errReplace
	 *            错误替换信息
	 */
	public GWException(String errCode, String errMsg, String errReplace) {
		// errReplace stays "" unless this constructor is used.
		this.errCode = errCode;
		this.errMsg = errMsg;
		this.errReplace = errReplace;
	}

	/**
	 * 返回错误编码
	 * 
	 * @return errCode
	 */
	public String getErrCode() {
		return errCode;
	}

	/**
	 * 返回错误说明
	 * 
	 * @return errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * 返回错误替换信息
	 * 
	 * @return errReplace
	 */
	public String getErrReplace() {
		return errReplace;
	}
}
