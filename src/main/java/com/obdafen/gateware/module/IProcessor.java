/*
 * Declares the one method through which a gateway module processes a transaction step for a
 * configured action.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;
import com.obdafen.gateware.service.task.ITask;
import com.obdafen.gateware.service.task.TaskMessage;

public interface IProcessor {
	/**
	 * Takes the request and response task messages plus request, response and session data, and
	 * reports failure as GWException.
	 */
	void service(ITask task, GWAction action, TaskMessage reqTaskMsg,
			TaskMessage respTaskMsg, String posmerchantId,
			String termType, RequestData requestData,
			ResponseData responseData, SessionData sessionData)
			throws GWException;	
}
