/*
 * Contract for a unit of gateway work: name, start and end times as strings, an execution time and
 * a priority, plus receiving a request TaskMessage and sending a response, either of which may
 * throw GWException.
 */
package com.obdafen.gateware.service.task;

import com.obdafen.gateware.exception.GWException;

public interface ITask {

	public String getTaskName();

	public void setTaskName(String taskName);

	public String getTaskStartTime() ;

	public void setTaskStartTime(String taskStartTime) ;

	public String getTaskEndTime() ;

	public void setTaskEndTime(String taskEndTime) ;

	public int getTaskExecTime() ;

	public void setTaskExecTiem(int taskExecTime) ;

	public int getTaskPriority() ;

	public void setTaskPriority(int taskPriority) ;

	public TaskMessage recvRequestData() throws GWException;

	public void sendResponseData(TaskMessage taskMsg) throws GWException;

}
