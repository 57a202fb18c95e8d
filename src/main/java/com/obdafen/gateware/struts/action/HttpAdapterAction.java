/*
 * Entry point for client transaction requests. It wraps the servlet request and response in an
 * HttpTaskImpl, reads the request message through it, and passes the message to
 * CoreService.processTask. The response is sent right away only when it is not asynchronous.
 * execute returns null on every path, since the task writes the output itself. The two build
 * helpers write a body directly, either wrapped in an epay XML root or as plain text.
 */
package com.obdafen.gateware.struts.action;

import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.CoreService;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HttpAdapterAction extends Action {

	private static Logger logger = Logger.getLogger("HttpAdapterAction");

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		if (validateRequest(request)) {
			try {
				HttpTaskImpl task = new HttpTaskImpl(request, response);
				// 接收客户端请求信息
				TaskMessage reqMsg = task.recvRequestData();

				// 处理客户端请求的信息：得到即时响应信息或异步交易请求消息
				TaskMessage respMsg = CoreService.processTask(task, reqMsg);

				// 如果是即时响应，现在立即发送最终响应信息给客户端。
				// 如果是异步响应，此处不发送。
				if( !respMsg.isAsync() )
					task.sendResponseData(respMsg);

				// Null stops Struts from forwarding to a view, because the response has already
				// been written or will be written later.
				return null;
			} catch (GWException e) {
				// Only GWException is caught here; any other runtime exception propagates to the
				// container.
				e.printStackTrace();
				logger.error("buildTxtResponse error:" + e.getMessage());
				return null;
			}
		}
		return null;
	}

	private boolean validateRequest(HttpServletRequest request) {
		// TODO request的验证
		return true;
	}

	public void buildXMLResponse(HttpServletResponse response, String xmlString) {
		try {
			// The fragment is placed inside an epay root element, and the declared XML encoding
			// matches the content type set below.
			String str = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><epay>" + xmlString + "</epay>";
			PrintWriter out = response.getWriter();

			response.setContentType("text/xml; charset=ISO-8859-1");
			out.print(str);
		} catch (IOException ex) {
			ex.printStackTrace();
			logger.error("buildTxtResponse error:" + ex.getMessage());
		}
	}

	public void buildTxtResponse(HttpServletResponse response, String txtString) {
		try {
			PrintWriter out = response.getWriter();
			response.setContentType("text/html; charset=ISO-8859-1");
			out.print(txtString);
		} catch (IOException ex) {
			ex.printStackTrace();
			logger.error("buildTxtResponse error:" + ex.getMessage());
		}
	}
}
