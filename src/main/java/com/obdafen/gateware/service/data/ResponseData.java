/*
 * Keeps response fields only in the inherited map.
 */
package com.obdafen.gateware.service.data;

/**
 * Response Data,响应数据.
 */
public class ResponseData extends Parameter {
	private static final long serialVersionUID = 1L;
	public ResponseData(){
	}	
}
