package com.obdafen.gateware.service.task.http;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.task.ITask;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.util.UT;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 请求任务类
 */
public class HttpTaskImpl implements ITask
{
	// 日志
	private Logger logger = Logger.getLogger("HttpTaskImpl");
	// 任务名称
	private String taskName = null;
	// 任务权重
	private int taskPriority = 0;
	// 任务开始执行时间
	private String startTime = null;
	// 任务结束时间
	private String endTime = null;
	// 任务执行时间
	private int execTime = 0;
	// HTTP请求对象
	private HttpServletRequest request = null;
	// HTTP响应对象
	private HttpServletResponse response = null;

	/**
	 * 构造方法
	 * 
	 * @param req HttpServletRequest
	 * @param resp HttpServletResponse
	 */
	public HttpTaskImpl(HttpServletRequest req, HttpServletResponse resp)
	{
		// The task keeps these objects for the whole exchange, so they must stay usable until
		// sendResponseData has written the reply.
		request = req;
		response = resp;
		// A missing "term" or "sid" parameter is appended as the text "null", so the name is still
		// built. The timestamp suffix separates tasks from the same terminal and session.
		taskName = new StringBuilder("task_").append(request.getParameter(GWConstant.C_MSG_TERM)).append("_")
								.append(request.getParameter(GWConstant.C_MSG_SESSIONID)).append("_")
								.append(UT.getTimeStamp()).toString();
	}

	/**
	 * 接收请求数据
	 * 
	 * @throws GWException
	 * @return TaskMessage
	 */
	public TaskMessage recvRequestData() throws GWException
	{
		TaskMessage taskMsg = new TaskMessage();
		// 版本号
		String ver = request.getParameter(GWConstant.C_MSG_VER);
		// When "ver" is absent, the message keeps its default version. A present but non-numeric
		// value throws NumberFormatException, which is not a GWException.
		if (ver != null)
			taskMsg.setVersion(Integer.parseInt(ver));
		// 交易渠道
		taskMsg.setTerminal(request.getParameter(GWConstant.C_MSG_TERM));
		// 系统渠道
		taskMsg.setChannel(request.getParameter(GWConstant.C_MSG_CHANNEL));
		// 用户渠道
		taskMsg.setUserChannel(request.getParameter("uchannel"));
		// 终端类型
		taskMsg.setTermtype(request.getParameter(GWConstant.C_MSG_TERMTYPE));
		// 会话ID
		taskMsg.setSessionId(request.getParameter(GWConstant.C_MSG_SESSIONID));
		// 备注信息
		taskMsg.setSponsorremark(request.getParameter(GWConstant.C_MSG_SPONSORREMARK));
		// 交易代码
		taskMsg.setTxcode(request.getParameter(GWConstant.C_MSG_TXCODE));

		// 未传商户号时取交易配置中的商户号
		GWTransaction transaction = GWLogic.getTransaction(taskMsg.getTxcode());
		String merchantId = request.getParameter(GWConstant.C_MSG_MERCHANTID);
		// An empty merchantId is treated like a missing one, so the configured merchant for the
		// transaction code is used.
		if (merchantId == null || "".equals(merchantId))
		{
			// This relies on GWLogic returning a transaction for the txcode. If it returns null, a
			// request without merchantId fails here with NullPointerException.
			taskMsg.setMerchantId(transaction.getMerchantId());
		}
		else
		{
			taskMsg.setMerchantId(request.getParameter(GWConstant.C_MSG_MERCHANTID));
		}
		// 交易类型
		taskMsg.setTrantype(request.getParameter(GWConstant.C_MSG_TRANTYPE));
		// 节点名称
		taskMsg.setNodeName(request.getParameter(GWConstant.C_MSG_NODE));
		// 框架名称
		taskMsg.setViewName(request.getParameter(GWConstant.C_MSG_VIEW));
		// 事件名称
		taskMsg.setEventName(request.getParameter(GWConstant.C_MSG_EVENT));
		logger.debug("txcode [" + taskMsg.getTxcode() + "]");
		logger.debug("event name[" + taskMsg.getEventName() + "]");
		logger.debug("view name[" + taskMsg.getViewName() + "]");
		// 以 data_ 开头的参数作为业务数据
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = names.nextElement().toString();
			// Only parameters with the "data_" prefix become business data, and the five-character
			// prefix is stripped. For example, "data_amount=10" is stored as key "amount". A
			// parameter named exactly "data_" gives an empty key.
			if (name.startsWith(GWConstant.C_MSG_DATAPREFIX))
			{
				String realname = name.substring(5);
				// getParameter returns only the first value, so a repeated data_ parameter keeps
				// its first occurrence.
				taskMsg.addData(realname, request.getParameter(name));
			}
		}
		return taskMsg;
	}

	/**
	 * 发送响应数据
	 * 
	 * @param taskMsg TaskMessage
	 * @throws GWException
	 */
	public void sendResponseData(TaskMessage taskMsg) throws GWException
	{
		try
		{
			PrintWriter pw = response.getWriter();
			// The content type and charset are set after getWriter. Under the servlet rules the
			// charset no longer changes the writer's encoding, so the declared ISO-8859-1 may not
			// match the bytes actually sent.
			response.setContentType("text/xml; charset=ISO-8859-1");
			pw.println(taskMsg.toText());
			pw.flush();
			pw.close();
		}
		catch (IOException e)
		{
			// Raised as E008, as the socket task does, so the caller knows the reply was not sent.
			e.printStackTrace();
			logger.error("sendResponseData error:" + e.getMessage());
			throw new GWException("E008"); // 发送响应数据失败
		}
	}

	/**
	 * 返回响应字符串
	 * 
	 * @param taskMsg TaskMessage
	 * @return String
	 */
	public String getResponseString(TaskMessage taskMsg)
	{
		return taskMsg.toText();
	}

	/**
	 * 获得任务结束时间
	 * 
	 * @return String
	 */
	public String getTaskEndTime()
	{
		return endTime;
	}

	/**
	 * 获得任务执行时间
	 * 
	 * @return int
	 */
	public int getTaskExecTime()
	{
		return execTime;
	}

	/**
	 * 获得任务名称
	 * 
	 * @return String
	 */
	public String getTaskName()
	{
		return taskName;
	}

	/**
	 * 获得任务权重
	 * 
	 * @return int
	 */
	public int getTaskPriority()
	{
		return taskPriority;
	}

	/**
	 * 获得任务开始时间
	 * 
	 * @return String
	 */
	public String getTaskStartTime()
	{
		return startTime;
	}

	/**
	 * 设置任务结束时间
	 * 
	 * @param time String
	 */
	public void setTaskEndTime(String time)
	{
		this.endTime = time;
	}

	/**
	 * 设置任务执行时间
	 * 
	 * @param execsec int
	 */
	public void setTaskExecTiem(int execsec)
	{
		this.execTime = execsec;
	}

	/**
	 * 设置任务名称
	 * 
	 * @param name String
	 */
	public void setTaskName(String name)
	{
		this.taskName = name;
	}

	/**
	 * 设置任务权重
	 * 
	 * @param priority int
	 */
	public void setTaskPriority(int priority)
	{
		this.taskPriority = priority;
	}

	/**
	 * 设置启动开始时间
	 * 
	 * @param time String
	 */
	public void setTaskStartTime(String time)
	{
		this.startTime = time;
	}

	/**
	 * 获得HttpServletRequest对象
	 * 
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getRequest()
	{
		return request;
	}

	/**
	 * 获得HttpServletResponse对象
	 * 
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getResponse()
	{
		return response;
	}

}
