/*
 * Template for one gateway service call, chosen by whether the request is a return. A forward
 * request builds a request message and fills it from the action's input items, then either hands
 * it off asynchronously to sendRequest or sendRequestEx and stops, or exchanges it synchronously
 * and maps the reply through the action's output items. A return request goes to recvResponse or
 * recvResponseEx instead. The synchronous and return paths both finish in processResponseMessage,
 * and subclasses supply message creation, exchange, sending, receiving and the final response.
 */
package com.obdafen.gateware.module;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.config.flow.GWActionData;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;
import com.obdafen.gateware.service.task.ITask;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;
import com.obdafen.gateware.service.task.socket.SocketTaskImpl;
import com.obdafen.util.UT;

import org.apache.log4j.Logger;

/**
 * EBS网关业务逻辑基础类
 */
public abstract class AbstractProcessor implements IProcessor {
	/**
	 * Named after the runtime class, so each subclass logs under its own name.
	 */
	protected Logger logger = Logger.getLogger(getClass().getName());

	public void service(ITask task, GWAction action, TaskMessage reqTaskMsg, TaskMessage respTaskMsg,
			String merchantId, String txcode, RequestData requestData, ResponseData responseData,
			SessionData sessionData) throws GWException {
		MessageData respMsg = null;

		// 1.初始化请求报文
		if (!reqTaskMsg.isReturn()) {
			logger.info("为前置请求");
			// 初始化请求报文
			MessageData reqMsg = initialRequestMessage(reqTaskMsg, requestData, respTaskMsg, responseData);
			// 2.根据请求参数和结点参数配置，填装请求报文
			fillRequestMessageByData(action, sessionData, requestData, reqMsg);
			// 3. 异步为web前置
			if (respTaskMsg.isAsync()) {
				// 发送消息
				if (task instanceof SocketTaskImpl) {
					// Any task that is not a SocketTaskImpl is cast to HttpTaskImpl, so the task
					// must be one of these two types.
					sendRequestEx((SocketTaskImpl) task, sessionData, action, reqTaskMsg, reqMsg, respTaskMsg);
				} else {
					sendRequest((HttpTaskImpl) task, sessionData, action, reqTaskMsg, reqMsg);
				}
				// The asynchronous path skips processResponseMessage; that step runs later, when
				// the return request takes the else branch.
				return;
			}
			// 同步数据交换
			respMsg = dataExchange(reqTaskMsg, reqMsg);
			// 4. 根据上层的应答数据填装应答数据
			fillResponseDataByMessage(action, respTaskMsg, responseData, respMsg);
		} else {
			// The return leg clears the async flag and then dispatches on the task type with the
			// same two-type cast as the forward leg.
			respTaskMsg.setAsync(false);
			// 接收网关的回应
			if (task instanceof SocketTaskImpl) {
				recvResponseEx((SocketTaskImpl) task, action, reqTaskMsg, respTaskMsg, responseData);
			} else {
				recvResponse((HttpTaskImpl) task, action, reqTaskMsg, respTaskMsg, responseData);
			}
		}
		// 5. 返回配置处理应答报文公共信息
		processResponseMessage(reqTaskMsg, requestData, respTaskMsg, responseData);
	}

	/**
	 * 异步发送请求
	 * 
	 * @param  httpTask
	 * @param  sessionData
	 * @param  action
	 * @param  reqTaskMsg
	 * @param  reqMsg
	 * @throws GWException
	 */
	protected abstract void sendRequest(HttpTaskImpl httpTask, SessionData sessionData, GWAction action,
			TaskMessage reqTaskMsg, MessageData reqMsg) throws GWException;

	protected void sendRequestEx(SocketTaskImpl socketTask, SessionData sessionData, GWAction action,
			TaskMessage reqTaskMsg, MessageData reqMsg, TaskMessage respTaskMsg) throws GWException {
	}

	/**
	 * 接收网关的回应
	 * 
	 * @param  httpTask
	 * @param  action
	 * @param  reqTaskMsg
	 * @param  respTaskMsg
	 * @param  responseData
	 * @throws GWException
	 */
	protected abstract void recvResponse(HttpTaskImpl httpTask, GWAction action, TaskMessage reqTaskMsg,
			TaskMessage respTaskMsg, ResponseData responseData) throws GWException;

	protected void recvResponseEx(SocketTaskImpl socketTask, GWAction action, TaskMessage reqTaskMsg,
			TaskMessage respTaskMsg, ResponseData responseData) throws GWException {
	}

	/**
	 * dataExchange根据上层子类不同,处理上层请求
	 * 
	 * @param  reqTaskMsg
	 * @param  reqMsg
	 * @return
	 * @throws GWException
	 */
	protected abstract MessageData dataExchange(TaskMessage reqTaskMsg, MessageData reqMsg) throws GWException;

	/**
	 * 初始化请求报文
	 * 
	 * @param  requestData
	 * @return
	 */
	protected abstract MessageData initialRequestMessage(TaskMessage reqTaskMsg, RequestData requestData,
			TaskMessage respTaskMsg, ResponseData responseData);

	/**
	 * 根据请求参数和结点参数配置填装请求报文
	 * 
	 * @param  action
	 * @param  sessionData
	 * @param  requestData
	 * @param  reqMsg
	 * @throws GWException
	 */
	protected void fillRequestMessageByData(GWAction action, SessionData sessionData, RequestData requestData,
			MessageData reqMsg) throws GWException {
		String[] ipNames = action.getInputItemNames();
		// An action with no input item names array is rejected as E032; an empty array passes and
		// adds no fields.
		if (ipNames == null) {
			throw new GWException("E032");
		}
		for (int i = 0; i < ipNames.length; i++) {
			// Values are taken in this order: the request data, then the session data if the
			// request value is null or blank, then the configured value.
			String value = requestData.getString(ipNames[i]);
			if ((value == null) || ("".equals(value.trim()))) {
				value = sessionData.getString(ipNames[i]);
				logger.debug("字段[" + ipNames[i] + "]使用内存数据[" + value + "]");
			}
			GWActionData data = action.getInputItem(ipNames[i]);
			if (((value == null) || ("".equals(value.trim()))) && (data != null)) {
				String dv = data.getDataValue();
				// A configured value starting with "@" is not used literally: the rest, such as
				// "x" from "@x", is passed to UT.getMyMethodRetVal; any other configured value is
				// used only when the item is flagged as a default.
				if (dv.startsWith("@")) {
					value = UT.getMyMethodRetVal(dv.substring(1));
				} else if (data.isDefaultValue()) {
					value = dv;
				}

			}
			// Items with no configuration or no data field are skipped, but a value that is still
			// null or blank is added as it is.
			if ((data == null) || ("".equals(data.getDataField())) || (data.getDataField() == null)) {
				continue;
			}
			reqMsg.addBodyField(data.getDataField(), value);
			// Field values are logged only when GWConstant.C_DEBUG_DATA is on, whatever the logger
			// level.
			if (GWConstant.C_DEBUG_DATA) {
				logger.debug("字段[" + data.getDataField() + "]" + "数据[" + ipNames[i] + "]=[" + value + "]");
			}
		}
	}

	/**
	 * 根据上层的应答数据填装应答数据
	 * 
	 * @param  action
	 * @param  respTaskMsg
	 * @param  responseData
	 * @param  respMsg
	 * @throws GWException
	 */
	protected void fillResponseDataByMessage(GWAction action, TaskMessage respTaskMsg, ResponseData responseData,
			MessageData respMsg) throws GWException {
		String[] opNames = action.getOutputItemNames();
		// An action with no output item names array is rejected as E033.
		if (opNames == null) {
			throw new GWException("E033");
		}
		for (int i = 0; i < opNames.length; i++) {
			GWActionData data = action.getOutputItem(opNames[i]);
			// Each output value is the reply body field named by the item's data field, stored
			// under the output item name in both targets.
			responseData.addString(opNames[i], respMsg.getBodyField(data.getDataField()));
			respTaskMsg.addData(opNames[i], respMsg.getBodyField(data.getDataField()));
		}
		// The four fixed fields are then rewritten: in responseData from the values just mapped
		// under those names, and in respTaskMsg straight from the reply body fields of the same
		// names, so respTaskMsg gets them even when no output item carries that name.
		responseData.addString("Settamt", UT.trimAmount(responseData.getString("Settamt")));
		responseData.addString("Transamt", UT.trimAmount(responseData.getString("Transamt")));
		respTaskMsg.addData("Settamt", UT.trimAmount(respMsg.getBodyField("Settamt")));
		respTaskMsg.addData("Transamt", UT.trimAmount(respMsg.getBodyField("Transamt")));
		responseData.addString("Tranno", UT.protect(responseData.getString("Tranno")));
		responseData.addString("Transtime", UT.formatTime(responseData.getString("Transtime")));
		respTaskMsg.addData("Tranno", UT.protect(respMsg.getBodyField("Tranno")));
		respTaskMsg.addData("Transtime", UT.formatTime(respMsg.getBodyField("Transtime")));
	}

	/**
	 * 不同的上层子类根据应答结果，生成自己的待发送报文
	 * 
	 * @param  reqTaskMsg
	 * @param  requestData
	 * @param  respTaskMsg
	 * @param  responseData
	 */
	protected abstract void processResponseMessage(TaskMessage reqTaskMsg, RequestData requestData,
			TaskMessage respTaskMsg, ResponseData responseData);

}
