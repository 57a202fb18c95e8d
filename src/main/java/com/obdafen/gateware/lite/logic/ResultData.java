/*
 * Holds result values that scripts set and response merges into the reply.
 */
package com.obdafen.gateware.lite.logic;

import com.obdafen.gateware.service.data.Parameter;

/**
 * 交易返回结果
 */
public class ResultData extends Parameter {
	
	private static final long serialVersionUID = 1L;


}
