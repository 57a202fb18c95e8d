/*
 * Handles the payment side's callback after a customer pays and continues the original
 * transaction. The PayMsg parameter is parsed into PayData, and its sequence number finds the
 * pending order in GwWaitingOrderQueue. Under that order's lock, a new request message is rebuilt
 * from the stored original request, merged with the payment result and run through
 * CoreService.processTask, and the response is saved on the order. The response string is then
 * either posted to the merchant's return URL or parsed into pairs for the "start" view, and the
 * order is removed from the queue. Callbacks for unknown or already handled orders are ignored.
 */
package com.obdafen.gateware.struts.action;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.service.CoreService;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwWaitingOrderQueue;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;
import com.obdafen.util.LoggerStream;
import com.obdafen.util.UT;
import com.epay.client.data.PayData;
import com.epay.client.exception.PayException;
import com.epay.client.trans.EbsPay;

import java.io.PrintStream;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

// 处理第三方支付后的返回：组织请求消息并调用后续交易处理，
// 处理后的结果提交到原交易中客户指定的返回地址，未指定时转到页面显示。
public class GwRespRecvAction extends Action
{
    private static Logger logger = Logger.getLogger("GwRespRecvAction");

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	// Starts empty so the log lines in the catch blocks still work when parsing fails before
    	// the sequence number is read.
    	String seqNo = "";
    	String strPayData = request.getParameter("PayMsg");
        try {
        	// 将易收费发送的数据信息取出并转换成PayData对象
        	PayData rePayData = EbsPay.convXml2PayData(strPayData);
        	
            // The sequence number is the key that ties this callback to the order queued when the
            // original request was sent.
            seqNo = rePayData.getSequenceNo();
            logger.info("订单["+seqNo+"]网关回应, 返回码["+rePayData.getRespCode()+"]"); 
            
            // Wraps this request/response pair; both CoreService.processTask and getResponseString
            // below work through it.
            HttpTaskImpl task = new HttpTaskImpl(request, response);        	
           
            // Null when no order was queued under this number or an earlier callback already
            // removed it.
            GwPendingOrder order = GwWaitingOrderQueue.get(seqNo);
            
            if(order != null) {
        	synchronized(order){ // 同一订单内同步操作
	                // Checked again after taking the lock: if a concurrent callback for the same
	                // order finished first and removed it, the queue no longer returns this
	                // object, so this one returns without writing a response.
	                if(GwWaitingOrderQueue.get(seqNo) != order) return null; // 已由先到的回应处理
	                // Records the time of this callback on the order.
	                order.setTimestamp(UT.getTimeStampEx());
	
	                // Header, trantype, node, view, event, async flag and data all come from the
	                // stored original request, so processing continues the same transaction with
	                // the same routing.
	                TaskMessage reqMsg = new TaskMessage();
	                TaskMessage orderReqMsg = order.getRequestTaskMsg();
	                
	                reqMsg.AssignHeader( orderReqMsg ); 	// 防止Connect信息丢失
	                reqMsg.setTrantype( orderReqMsg.getTrantype() );
	                reqMsg.setNodeName( orderReqMsg.getNodeName() );
	                reqMsg.setViewName( orderReqMsg.getViewName() );
	                reqMsg.setEventName( orderReqMsg.getEventName() );
	                reqMsg.setAsync(orderReqMsg.isAsync());
	                reqMsg.setReturn(true);	// 增加同步返回属性，否则网关接口不能正确返回。
	                reqMsg.AssignData(orderReqMsg);
	     	        
	                // 更新支付返回内容
	                GWCommon.updateTaskMsgByPayData(rePayData, reqMsg);
	                
	                logger.info("订单["+seqNo+"]网关回应, 开始处理"); 
	                // Runs while holding the order's lock, so a second callback for the same order
	                // waits here until this one is done.
	                TaskMessage respMsg = CoreService.processTask(task, reqMsg);
	
	                order.setResponseTaskMsg(respMsg);
	                
	                String strdata = task.getResponseString(respMsg);
	                // The return URL is read from the original request's data, not from the
	                // payment reply.
	                String mcReturnURL = orderReqMsg.getData(GWConstant.C_MCDATA_RETURL); 
	                logger.info("订单["+seqNo+"]结果回应到["+mcReturnURL+"]"); 
	                // The URL counts as absent when it is null, empty or the text "null" in any
	                // case, so "NULL" also falls through to the page view.
	                if(mcReturnURL != null && !"".equals(mcReturnURL) && !"null".equals(mcReturnURL.toLowerCase()) ) { 
	                	// The result goes to the merchant's URL; returning null tells Struts the
	                	// response is already handled, so no forward happens.
	                	GWCommon.asynPostTrans(response, strdata, mcReturnURL);

		                // 处理完成后从等待队列删除
		                GwWaitingOrderQueue.remove(order);
	                	return null;
	                }

	                Hashtable outData = new Hashtable();
      		        // Pairs with an empty value are skipped, and a piece is kept only if it splits
      		        // into exactly two parts, so in "a=1&b=" only a=1 is stored.
      		        String[] retdatas = UT.strSplit(strdata.trim(), "&");
      		        if(retdatas != null) {
                          for(int i=0; i<retdatas.length; i++)
                          {
                              if(!retdatas[i].endsWith("="))
                              {
                                  String[] item = UT.strSplit(retdatas[i], "=");
                                  if(item != null && item.length == 2)
                                  {
                                      outData.put(item[0], item[1]);
                                      if(GWConstant.C_DEBUG_DATA) logger.debug("item["+item[0]+"]=["+item[1]+"]");
                                  }
                              }
                          }          
      		        }
      		        
	      		    // The "start" page reads these pairs from the request attribute.
	      		    request.setAttribute(GWConstant.C_OUTDATA, outData);
                    // 处理完成后从等待队列删除
                    GwWaitingOrderQueue.remove(order);
	      		    return mapping.findForward("start");
        	}
            } else {
	              // Nothing is written to the response in this case; the method falls through and
	              // returns null.
	              logger.warn("订单["+seqNo+"]在等待队列无对应记录, 不予处理!"); 	            	
            }
        }
        catch( PayException pe )
        {
        	logger.error("订单["+seqNo+"]回应处理异常："+pe.getMessage());
            // Sends the stack trace into the log at ERROR level instead of standard error.
            pe.printStackTrace(new PrintStream(new LoggerStream(logger, Level.ERROR), true)); 
            return null;            
        }
        catch(Exception e)
        {
        	logger.error("订单["+seqNo+"]回应处理异常："+e.getMessage());
            e.printStackTrace(new PrintStream(new LoggerStream(logger, Level.ERROR), true)); 
            return null;
        }
        return null;      
    }   
}
