/*
 * Serves operator console commands over HTTP. The txcode parameter picks one command, and that
 * command writes a short text or HTML table straight into the response. The commands report or
 * reset counters, reload the ACL, logic or lite configuration, restart client listeners, show
 * thread states and queue contents, and restart dead daemon threads. Thread reporting and
 * restarting work on a static list of DaemonThread/Thread pairs, which other code fills through
 * addThreadInfo and empties through clearThreadInfo.
 */
package com.obdafen.gateware.struts.action;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.common.GWStatistic;
import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.lite.config.LiteCfgLoader;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;
import com.obdafen.gateware.service.queue.GwStatusQueryOrderQueue;
import com.obdafen.gateware.service.queue.GwWaitingOrderQueue;
import com.obdafen.gateware.service.socket.ClientUpdateNotifier;
import com.obdafen.gateware.service.thread.DaemonThread;
import com.obdafen.gateware.service.thread.FlowServiceListener;
import com.obdafen.gateware.service.thread.GWThreadController;
import com.obdafen.gateware.service.thread.InitLoadThread;
import com.obdafen.gateware.service.thread.TranServiceListener;
import com.obdafen.util.PropertiesUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 控制台命令处理Action
 * 
 *
 */
public class ConsoleAction extends Action
{
    private static Logger logger = Logger.getLogger("ConsoleAction");
    /**
     * Each entry is an Object[2]: [0] is the DaemonThread being run and [1] is the Thread running
     * it, which may be null. doResetThread replaces [1] in place.
     */
    private static LinkedList threadList = new LinkedList();

    /**
     * 动作处理方法
     *
     */
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        String txCode = request.getParameter("txcode");
        String logicCode = request.getParameter("logic");
        String updateNotify = request.getParameter("update");

        // A missing or unknown txcode matches no branch, so the reply body stays empty.
        if("STAT".equals(txCode)) {
        	buildTxtResponse(response, doStatistics());
        } else
        if("STATRESET".equals(txCode)) {
            GWStatistic.reset();
        	buildTxtResponse(response, "stat reset done!");
        } else if("UPDATEACL".equals(txCode)) {
            updateClientAcl();
        	buildTxtResponse(response, "update acl done!");
        } else if("RESTARTLSNR".equals(txCode)) {
            restartClientListener();
        	buildTxtResponse(response, "restart client listener done!");
        } else if("REFRESH".equals(txCode)) {
            doRefresh(logicCode, updateNotify);
        	buildTxtResponse(response, "refresh done!");
        } else if("REFRESHLITE".equals(txCode)) {
        	String xmlPath = PropertiesUtil.getString("xmlPath");
        	// The boolean returned by reLoadConfig picks the message, so a failed lite reload is
        	// reported to the caller. The other reload commands always answer "done".
        	if(LiteCfgLoader.reLoadConfig(xmlPath)) {
        		buildTxtResponse(response, "refresh lite done!");
        	}else {
        		buildTxtResponse(response, "refresh lite failed!");
        	}
        } else if("CHKTHRD".equals(txCode)) {
        	buildTxtResponse(response, doChkThread());
        } else if("CHKQUEUE".equals(txCode)) {
        	buildTxtResponse(response, doChkQueue());
        } else if("RESETTHRD".equals(txCode)) {
        	buildTxtResponse(response, doResetThread());
        }
        // Returning a null forward tells Struts to render nothing further; the text already
        // written is the whole reply.
        return null;
    }
    
    private void updateClientAcl() {
        logger.info("[!]reloading acl configuration...");
        String xmlPath = PropertiesUtil.getString("xmlPath");
        String aclXml = PropertiesUtil.getString("ClientACLXml");
        // The ACL path is built by plain concatenation, so xmlPath must end with a separator
        // unless ClientACLXml begins with one.
        XmlConfigLoader.reloadACL(xmlPath + aclXml);
        logger.info("[!]reloading acl done!");
    	
    }

    private void restartClientListener() {
    	// The ACL is reloaded first so the listeners started below use the new list. The old
    	// listeners are stopped before the new ones start.
    	updateClientAcl();
        GWThreadController.stopClientListeners();
        GWThreadController.startClientListeners();
    	
    }
    
    private void doRefresh(String logicCode, String updateNotify) {
        // A non-empty logic code reloads only that logic; a null or empty code reloads the whole
        // system configuration.
        if(logicCode!=null && !"".equals(logicCode)) {
            logger.info("[!]reloading logic[" + logicCode + "] configuration...");
            String xmlPath = PropertiesUtil.getString("xmlPath");
        	XmlConfigLoader.reloadLogic(xmlPath, logicCode);
            logger.info("[!]reloading logic done!");
        } else {
            logger.info("[!]reloading system configuration...");
            String xmlPath = PropertiesUtil.getString("xmlPath");
        	XmlConfigLoader.reloadConfig(xmlPath);
            logger.info("[!]system configuration reload complete!");
        }
        // 通知客户端更新, 通知码为参数字符的ASCII值
        if(GWConstant.CLIENT_UPDATE_INS_DICT.equals(updateNotify)) {
            ClientUpdateNotifier.notifyClients(GWConstant.CLIENT_UPDATE_DICT);
        }else if(GWConstant.CLIENT_UPDATE_INS_MENU.equals(updateNotify)) {
            ClientUpdateNotifier.notifyClients(GWConstant.CLIENT_UPDATE_MENU);
        }else if(GWConstant.CLIENT_UPDATE_INS_VIEW.equals(updateNotify)) {
            ClientUpdateNotifier.notifyClients(GWConstant.CLIENT_UPDATE_VIEW);
        }else if(GWConstant.CLIENT_UPDATE_INS_ALL.equals(updateNotify)) {
            ClientUpdateNotifier.notifyClients(GWConstant.CLIENT_UPDATE_ALL);
        }
    }
    
    
    private String doStatistics() {
    	// Builds two rows, MainControl and Terminal, each showing its connect, disconnect,
    	// response and exception counters as read at the moment of the call.
    	return "<table border=1><tr><td><b>service<b></td><td>connect</td><td>disconnect</td><td>response</td><td>exception</td></tr>"
    		+ "<tr><td>MainControl</td><td>" +GWStatistic.getConnectMcCount() +"</td>"
    		+ "<td>" +GWStatistic.getDisconnectMcCount() +"</td>"
    		+ "<td>" +GWStatistic.getResponseMcCount() +"</td>"
    		+ "<td>" +GWStatistic.getExceptionMcCount() +"</td></tr>"
    		+ "<tr><td>Terminal</td>"
    		+ "<td>" +GWStatistic.getTermConnectCount() +"</td>"
    		+ "<td>" +GWStatistic.getTermDisconnectCount() +"</td>"
    		+ "<td>" +GWStatistic.getTermResponseCount() +"</td>"
    		+ "<td>" +GWStatistic.getTermExceptionCount() +"</td></tr>"
    		+ "</table>";
    }
    
    /**
     * Because the method is synchronized, two RESETTHRD requests handled by the same action
     * instance cannot interleave their restarts.
     */
    private synchronized String doResetThread() {
        String thrdinfo = "";

        try{

    		thrdinfo = "<table border=1><tr><td><b>thread name</b></td><td><b>info</b></td></tr>";
        	for(int i=0; i<threadList.size(); i++) {
				Object[] threadInfo = (Object[])threadList.get(i);
				DaemonThread dt = (DaemonThread)threadInfo[0];
				Thread t = (Thread)threadInfo[1];

				// Threads of type FlowServiceListener, TranServiceListener and InitLoadThread are
				// never restarted by this command.
				if((dt instanceof FlowServiceListener ||
					dt instanceof TranServiceListener ||
					dt instanceof InitLoadThread ) == false)
				{
					// A restart happens when no thread is recorded, the thread has finished, or
					// its interrupt flag is set. Example: a daemon whose run loop has ended gives
					// isAlive() false and gets a fresh Thread.
					if(t==null || t.isAlive()==false || t.isInterrupted()==true) {
						// The new Thread runs the same DaemonThread object, so any state that
						// object holds carries over into the new run.
						t = new Thread(dt, dt.getName());
						t.start();
						// The new thread is written back into the shared entry so that later
						// CHKTHRD and RESETTHRD calls see it instead of the dead one.
						threadInfo[1] = t;

    					// Only restarted threads get a row, so an empty table means nothing needed
    					// restarting.
    					thrdinfo += "<tr><td>" +dt.getName() +"</td><td>restart</td></tr>";
					}
				}
            }
    		thrdinfo += "</table><br>";

        }catch(Exception ex) {
            // If an exception occurs, the rows built so far are returned without the closing table
            // tag.
            ex.printStackTrace();
        }
        return thrdinfo;
    }
    
    private String doChkQueue() {
        String tbinfo = "";

        try{

    		tbinfo = "<table border=1><tr><td><b>datetime</b></td><td><b>seqno</b></td><td><b>status</b></td></tr>";
			// size() is read again on every pass because the queue can change during the loop.
			// When it shrinks, get returns null for indexes past the end.
			for(int i=0; i<GwWaitingOrderQueue.size(); i++) {
                GwPendingOrder order = GwWaitingOrderQueue.get(i);
                if(order == null) continue; // 队列已缩短

                T_JournalInfo journal = order.getJournal();
                if(journal != null) {
                	tbinfo += "<tr><td>" +order.getJournal().getTransDateTime() +"</td>"
                		+"<td>" +order.getJournal().getSequenceNo() +"</td>"
                		+"<td>" +order.getJournal().getTransStatus() +"</td></tr>";
                }else {
                	// An order without a journal shows only its sequence number, spread across all
                	// three columns.
                	tbinfo += "<tr><td colspan=3>" +order.getSeqNo() +"</td></tr>";
                }
            }
			tbinfo += "</table>";

        }catch(Exception ex) {
        }
        // Exceptions are dropped silently, so the caller receives whatever rows were built before
        // the failure.
        return tbinfo;
    }

    private String doChkThread() {
        String thrdinfo = "";
		thrdinfo = "<table border=1><tr><td><b>thread name</b></td><td><b>status(alive/interrupt)</b></td></tr>";

        for(int i=0; i<threadList.size(); i++) {
            Object[] threadInfo = (Object[])threadList.get(i);
            DaemonThread dt = (DaemonThread)threadInfo[0];
            Thread t = (Thread)threadInfo[1];

            String threadName = "";
            String threadStatus = "";

            if(dt == null) {
            	threadName="null";
            }else {
            	threadName = dt.getName();
            }

            if(t == null) {
            	threadStatus="null";
            }else {
            	// The status is written as alive/interrupted. Example: a running thread that is
            	// not interrupted shows "Y/N", and a finished one shows "N/N".
            	threadStatus= (t.isAlive()?"Y":"N") + "/" + (t.isInterrupted()?"Y":"N");
            }

            thrdinfo += "<tr><td>" +threadName +"</td><td>" +threadStatus +"</td></tr>";
        }
		// The three queue sizes are appended as extra rows after the thread rows, so they appear
		// even when the thread list is empty.
		thrdinfo += "<tr><td>StatusQuery queue size</td><td>"
			+GwStatusQueryOrderQueue.size() +"</td></tr>";
		thrdinfo += "<tr><td>PendingOrder queue size</td><td>"
			+GwPendingOrderQueue.size() +"</td></tr>";
		thrdinfo += "<tr><td>WaitingOrder queue size</td><td>"
			+GwWaitingOrderQueue.size() +"</td></tr>";
		thrdinfo += "</table>";

		return thrdinfo;
    }
    
    
	/**
	 * Pairs are added without a duplicate check; registering the same pair twice gives two rows
	 * and two separate restart checks.
	 */
	public static void addThreadInfo(DaemonThread dt, Thread t) {
		Object threadInfo[] = new Object[2];
		threadInfo[0] = dt;
		threadInfo[1] = t;
		threadList.add(threadInfo);
    }

	public static void clearThreadInfo() {
		// After clearing, CHKTHRD shows only the queue sizes and RESETTHRD returns an empty table.
		threadList.clear();
    }

    /**
     * Send the response string to client.
     * @param response the HttpResponse object.
     * @param txtString the response string.
     */
    public void buildTxtResponse(HttpServletResponse response, String txtString)
    {
        try
        {
            PrintWriter out = response.getWriter();
            // The content type is text/html so the console's HTML tables render. An IOException is
            // only logged, and the caller is not told.
            response.setContentType("text/html");
            out.print(txtString);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            logger.error("buildTxtResponse error:" + ex.getMessage());
        }
    }    
}// end class ConsoleAction
