package com.obdafen.gateware.service.task.socket;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.task.ITask;
import com.obdafen.gateware.service.task.TaskMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * 请求任务类
 */
public class SocketTaskImpl implements ITask
{
	// 日志
	private Logger logger = Logger.getLogger(getClass());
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
	// 输入流
	private InputStream in;
	// 输出流
	private OutputStream out;

	/**
	 * 构造方法
	 * 
	 * @param in InputStream
	 * @param out OutputStream
	 */
	public SocketTaskImpl(InputStream in, OutputStream out)
	{
		this.in = in;
		this.out = out;
	}

	/**
	 * 接收请求数据
	 * 
	 * @throws GWException
	 * @return TaskMessage
	 */
	public TaskMessage recvRequestData() throws GWException
	{
		try
		{
			int c = in.read();
			// Each frame must start with the byte 0x21 ('!'), followed by a four-character decimal
			// length and then the body.
			if (c != GWConstant.PACKET_HEADER_FLOW)
				throw new GWException(GWErrorCode.E_TASK_SOCKET_INVALID_MSG); // 报文起始位无效
			byte[] bLen = new byte[4];
			// Reads all four length bytes however they arrive. The parsed text must be a positive
			// integer, so a four-digit field caps the body at 9999 bytes.
			new DataInputStream(in).readFully(bLen, 0, 4);
			int len = Integer.parseInt(new String(bLen));
			if (len <= 0)
				throw new GWException(GWErrorCode.E_TASK_SOCKET_INVALID_MSG); // 报文长度无效
			byte[] bBody = new byte[len];
			// 循环读取直到读满报文长度
			int off = 0;
			// A stream read may return fewer bytes than asked for, so the loop keeps reading until
			// the declared length is filled. End of stream before that fails the receive.
			while (off < len)
			{
				int n = in.read(bBody, off, len - off);
				if (n < 0)
					throw new EOFException("incomplete body: " + off + "/" + len);
				off += n;
			}
			// The body is decoded with the platform default charset, so both peers must agree on
			// that encoding.
			return new TaskMessage(new String(bBody), false);
		}
		catch (Exception ex)
		{
			// Any receive failure closes both streams, so the task cannot be used for a reply
			// afterwards. The error is reported as E009.
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			ex.printStackTrace();
			logger.error("recvRequestData error:" + ex.getMessage());
			throw new GWException(GWErrorCode.E_TASK_SOCKET_RECV_FAIL); // 接收请求数据失败
		}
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
			String respText = taskMsg.toText();
			// The length prefix counts encoded bytes, not characters. It must be computed from
			// bBody so multi-byte characters are framed correctly.
			byte[] bBody = respText.getBytes();
			byte[] bLen = GWCommon.getLengthBytes(bBody.length);
			out.write(GWConstant.PACKET_HEADER_FLOW);
			out.write(bLen);
			out.write(bBody);
			// Closing the output ends the exchange, so each task sends exactly one response.
			out.close();
		}
		catch (Exception ex)
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			ex.printStackTrace();
			logger.error("sendResponseData error:" + ex.getMessage());
			throw new GWException(GWErrorCode.E_TASK_SOCKET_SEND_FAIL); // 发送响应数据失败
		}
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

}
