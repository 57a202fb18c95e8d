/*
 * Keeps a multi-step gateway flow's state across separate requests. A static table maps each
 * session id to an ExecutionFlow, which holds the shared SessionData and the request and response
 * history. enter() first checks an incoming TaskMessage against the configured transaction, node
 * and view. It then creates the flow on the start node or looks it up on any other node, and fills
 * the request and session data. leave() records the response, merges its fields into the session,
 * drops the flow at the end node and empties the per-step context, so enter must run on the same
 * instance first. clearTimeoutData evicts idle flows.
 */
package com.obdafen.gateware.service;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWDataDicts;
import com.obdafen.gateware.config.flow.GWDataItem;
import com.obdafen.gateware.config.flow.GWFormControl;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWNode;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.config.flow.GWViewForm;
import com.obdafen.gateware.config.flow.GWViewList;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.data.ContextData;
import com.obdafen.gateware.service.data.ExecutionFlow;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.util.RandomGUID;
import com.obdafen.util.UT;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 执行上下文数据.
 * 
 * 包含以下数据对象:
 * 1) session: 会话数据
 * 2) request: 请求数据
 * 3) response: 响应数据
 */
public class ExecuteContext {
	private static Logger logger = Logger.getLogger("ExecuteContext");
	/**
	 * Shared by every ExecuteContext instance and keyed by session id; Hashtable synchronizes each
	 * single call, but not a sequence of get-then-put calls.
	 */
	private static Hashtable globalDatas = new Hashtable();
	private String merchantId = null;
	private String txcode = null;
	/**
	 * Not created by the constructor: it is bound to the flow's SessionData inside
	 * enterIntoContext, so it stays null until enter succeeds.
	 */
	private SessionData session = null;	
	private RequestData request = null;
	private ResponseData response = null;
	private ContextData context = null;

	public ExecuteContext(){
		this.context = new ContextData();
		this.request = new RequestData();
		this.response = new ResponseData();
	}
	
	/**
	 * 请求进入对象数据，生成Session, Request, Response数据对象.
	 * @param reqMsg TaskMessage 请求数据
	 * @throws GWException
	 */
	public void enter(TaskMessage reqMsg) throws GWException {
		// False for a null message, an unknown txcode, a node that cannot be resolved, or a view
		// or event that does not match.
		if(!this.validateMessage(reqMsg)){
			throw new GWException(GWErrorCode.E_TASKMSG_INVALID);
		}
		
		GWTransaction tran = GWLogic.getTransaction(reqMsg.getTxcode());
		// The end fallback is repeated here because getNode misses the end state; for the start
		// node, node may stay null, which enterIntoContext tolerates because it never reads node
		// on that branch.
		GWNode node = tran.getNode(reqMsg.getNodeName());
		if(node==null && GWConstant.NODE_ENDSTATE.equals(reqMsg.getNodeName()))
			node = tran.getEndState();
		this.enterIntoContext(reqMsg, node);
		
		// Fallback order for an empty merchant id: first the session's "merchantId", then the
		// transaction's configured merchant id.
		if(reqMsg.getMerchantId()==null || "".equals(reqMsg.getMerchantId())){
			String tmpMerId = this.session.getString("merchantId");
			if(tmpMerId==null || "".equals(tmpMerId))
				reqMsg.setMerchantId(tran.getMerchantId());
			else
				reqMsg.setMerchantId(tmpMerId);
			logger.debug("设置merchantId=["+tran.getMerchantId()+"]");
		}
		// Must run after enterIntoContext, because the fallback above reads this.session, which is
		// only bound there.
		this.merchantId = reqMsg.getMerchantId();
		this.txcode = reqMsg.getTxcode();
		// 设置是否移动支付
		this.request.setMcRequest(GWConstant.CHANNEL_MC.equals(reqMsg.getChannel()));
		
		// A gateway return has already passed the node-order check, so it neither rebuilds request
		// data nor overwrites the session.
		if(!reqMsg.isReturn()){
			this.initRequestData(reqMsg);
			this.updateSessionData(reqMsg);
		}
		
		if(GWConstant.C_DEBUG_DATA){
			String[] skey = this.session.getKeys();
			if(skey==null)
				return;
			for(int i=0; i<skey.length; i++){
				logger.debug("session["+skey[i]+"]=["+this.session.getString(skey[i])+"]");
			}
		}
	}
	
	/**
	 * 请求进入对象数据, 连接入globalDatas. 
	 * @param reqMsg TaskMessage 请求数据
	 * @throws GWException
	 */
	private void enterIntoContext(TaskMessage reqMsg, GWNode node) throws GWException {
		ExecutionFlow eflow = null;
	
		// 为流程时生成sessionid;
		if(GWConstant.NODE_STARTSTATE.equals(reqMsg.getNodeName())){ 
			// The start node always gets a fresh session id, replacing any id the message carried;
			// the flow is registered before its first request is recorded.
			reqMsg.setSessionId(RandomGUID.getPackGUID());	
			eflow = new ExecutionFlow(reqMsg.getSessionId(), UT.getTimeStampEx());
			globalDatas.put(eflow.getSessionId(), eflow);
			this.session = eflow.getSessionData();
			this.session.clear();
		}
		else {
			// Any later node must carry the id of a live flow; an id that ended, timed out or
			// never existed fails here.
			eflow = (ExecutionFlow)globalDatas.get(reqMsg.getSessionId());
			if(eflow==null){
				throw new GWException(GWErrorCode.E_EXECCTX_EXCEPT);
			}
			this.session = eflow.getSessionData();
			if(reqMsg.isReturn()){ //当前请求为网关返回, 检查将要响应的节点和上次的节点是否为同一节点！
				logger.info("当前请求为网关返回!");
				// Compares against the node of the last recorded request, so this check must
				// happen before addRequestMessage appends the current one.
				if(!node.getName().equals(eflow.getLastNodeName())){
					logger.error("网关回应节点顺序有误!");
					throw new GWException(GWErrorCode.E_EXECFLOW_ILLEGAL_ORDER);
				}
			}
		}
		
		eflow.addRequestMessage(reqMsg);
		// Replaces the time set inside addRequestMessage with the getTimeStampEx value that
		// clearTimeoutData later parses.
		eflow.updateLastAccessTime(UT.getTimeStampEx());
	}
	
	/**
	 * 请求离开对象数据, 流程结束时从globalDatas删除.
	 * @param respMsg
	 * @throws GWException
	 */
	public void leave(TaskMessage respMsg) throws GWException {
		// Missing when the flow already reached its end node or was evicted by clearTimeoutData.
		ExecutionFlow eflow = (ExecutionFlow)globalDatas.get(respMsg.getSessionId());
		if(eflow==null){
			// 流程被中断
			throw new GWException(GWErrorCode.E_EXECCTX_EXCEPT);
		}
		// Attaches the response to the most recent step; this fails if no request was ever
		// recorded for the flow.
		eflow.addResponseMessage(respMsg);
		eflow.updateLastAccessTime(UT.getTimeStampEx());
		this.updateSessionData(respMsg);

		if(GWConstant.NODE_ENDSTATE.equals(respMsg.getNodeName())){
			eflow = null;
			// After removal, any further request with this session id fails the lookup in
			// enterIntoContext.
			globalDatas.remove(respMsg.getSessionId());
			logger.debug("流程结点，清空流程数据.");
		}
		
		// Runs on every leave, so a decision transition or merchant id set during one step never
		// carries into the next.
		this.context.clear();
	}
	
	/**
	 * 根据请求或响应数据TaskMessage, 更新SessionData.
	 * 
	 * 将更新关键字段：
	 * 1) txcode
	 * 2) ver
	 * 3) term
	 * 4) termtype 
	 * 5) sid（sessionId）
	 * 6) channel
	 * 7) uchannel（userChannel）
	 * 8) srmk（sponsorReMark）
	 * 9) merchantId
	 * 10) type（tranType）
	 * 11) node（nodeName）
	 * 12) view（viewName）
	 * 13) event（eventName）
	 * 
	 * @param reqMsg
	 */
	private void updateSessionData(TaskMessage reqMsg) {
		String[] dataIds = reqMsg.getDataIds();
		// These header fields are written on every call, even when the value is null, so each
		// message overwrites the previous one's header.
		this.session.addString(GWConstant.C_MSG_TXCODE, reqMsg.getTxcode());
		this.session.addString(GWConstant.C_MSG_VER, ""+reqMsg.getVersion());
		this.session.addString(GWConstant.C_MSG_TERM, reqMsg.getTerminal());
		this.session.addString(GWConstant.C_MSG_TERMTYPE, reqMsg.getTermtype());
		this.session.addString(GWConstant.C_MSG_SESSIONID, reqMsg.getSessionId());
		this.session.addString(GWConstant.C_MSG_CHANNEL, reqMsg.getChannel());
		this.session.addString("uchannel", reqMsg.getUserChannel());
		this.session.addString(GWConstant.C_MSG_MERCHANTID, reqMsg.getMerchantId());
		this.session.addString(GWConstant.C_MSG_TRANTYPE, reqMsg.getTrantype());
		this.session.addString(GWConstant.C_MSG_NODE, reqMsg.getNodeName());
		this.session.addString(GWConstant.C_MSG_VIEW, reqMsg.getViewName());		
		this.session.addString(GWConstant.C_MSG_EVENT, reqMsg.getEventName());
		
		// 为网关第一次请求srmk（sponsorReMark），
		// 子流程请求时，不覆盖网关流程动作数据
		String tmpSrmk = this.session.getString(GWConstant.C_MSG_SPONSORREMARK); 
		// Only the first non-empty sponsor remark is kept; later steps and sub-flows cannot
		// replace it.
		if(tmpSrmk==null || "".equals(tmpSrmk)){
			this.session.addString(GWConstant.C_MSG_SPONSORREMARK, reqMsg.getSponsorremark());
		}

		if(dataIds!=null){
			for(int i=0; i<dataIds.length; i++){
				String dataId = dataIds[i];
				String dataValue = reqMsg.getData(dataId);
				// Payload entries whose names clash with header keys or retcode are skipped, so
				// data cannot override the header values written above, and retcode never reaches
				// the session.
				if(!GWConstant.C_MSG_TXCODE.equals(dataId)
					&& !GWConstant.C_MSG_VER.equals(dataId)
					&& !GWConstant.C_MSG_TERM.equals(dataId)
					&& !GWConstant.C_MSG_TERMTYPE.equals(dataId)
					&& !GWConstant.C_MSG_SESSIONID.equals(dataId)
					&& !"uchannel".equals(dataId)
					&& !GWConstant.C_MSG_SPONSORREMARK.equals(dataId)
					&& !GWConstant.C_MSG_CHANNEL.equals(dataId)
					&& !GWConstant.C_MSG_MERCHANTID.equals(dataId)
					&& !GWConstant.C_MSG_TRANTYPE.equals(dataId)
					&& !GWConstant.C_MSG_NODE.equals(dataId)
					&& !GWConstant.C_MSG_VIEW.equals(dataId)
					&& !GWConstant.C_MSG_RETCODE.equals(dataId)
					&& !GWConstant.C_MSG_EVENT.equals(dataId)
				){
					this.session.addString(dataId, dataValue);
				}
			} // for
		} // if		
	}
	
	private void initRequestData(TaskMessage reqMsg) throws GWException {
		// Looks up the view form for this transaction first, then falls back to the common form
		// for the same channel and view name.
		GWViewForm form = GWViewList.getViewForm(reqMsg.getTxcode(), reqMsg.getChannel(), reqMsg.getViewName());
		if (form == null){
			form = GWViewList.getCommonViewForm(reqMsg.getChannel(), reqMsg.getViewName());
		}		
		if(form != null){
			logger.debug("viewform["+form.getName()+"]");			
			List ctrllist = form.getControlList();
			for(int i=0; i<ctrllist.size(); i++){
				GWFormControl ctrl = (GWFormControl)ctrllist.get(i);
				// Only controls bound to a data set feed the request; the value is read from the
				// message under the data set name.
				if(ctrl.isDataSet()){
					String name = ctrl.getDataSetName();
					String value = reqMsg.getData(name);
					logger.info("输入数据[" + name +"]=[" + value +"]");					
					GWDataItem dataItem = GWDataDicts.getItem(name);
					
					if (dataItem != null){  //数据项已全局定义过,则需要判断是否进行合法性校验					
						// Runs before the value is stored, and initRequestData runs before
						// updateSessionData, so an exception here leaves both request and session
						// without this message's data.
						dataItem.validate(value);									
					}
					this.request.addString(name, value);
				}
			}
		}else{
			logger.debug("viewform is empty!");
		}
	}


	/**
	 * 校验请求的Message是否合法, 内部调用isValidView()
	 * 
	 * @param taskMsg
	 * @return true(合法) / false(非法)
	 */
	private boolean validateMessage(TaskMessage taskMsg) {
		boolean ret = false;

		if (taskMsg != null) {
			logger.debug("reqmsg["+taskMsg.toText()+"]");
			//判断交易是否存在.
			GWTransaction tran = GWLogic.getTransaction(taskMsg.getTxcode());
			if (tran != null) {
				// 结点未找到时, start/end 取交易的起始/结束状态.
				GWNode node = tran.getNode(taskMsg.getNodeName());
				// Mirrors the lookup in enter, but also resolves the start node through
				// getStartState.
				if(node==null){
					if(GWConstant.NODE_STARTSTATE.equals(taskMsg.getNodeName()))
						node = tran.getStartState();
					else if (GWConstant.NODE_ENDSTATE.equals(taskMsg.getNodeName()))
						node = tran.getEndState();
				}
				
				//判断node 是否存在.
				if (node != null) {
					//判断view 是否有效.
					ret = this.isValidView(taskMsg, node);
				} else
					logger.error("结点不存在!");
			} else
				logger.error("交易不存在!");
		}
		return ret;
	}
		
	/**
	 * 判断 请求的TaskMessage中的viewName 是否有效.
	 * 
	 * @param taskMsg
	 * @param node GWNode
	 * @return true(合法) / false(非法)
	 */
	private boolean isValidView(TaskMessage taskMsg, GWNode node) {
		boolean ret = false;
		// For example, view "A" on a node whose view is "A" passes when the event is null, empty
		// or one of the four event constants; any other event, or view "B", yields false.
		if(taskMsg.getViewName() != null && !"".equals(taskMsg.getViewName())){			
			if (taskMsg.getViewName().equals(node.getViewName())){
				
				if ("".equals(taskMsg.getEventName()) || (taskMsg.getEventName() == null)){		
					ret = true;
				}
				else if(GWConstant.EVENT_ONCANCEL.equals(taskMsg.getEventName()) ||
					    GWConstant.EVENT_ONLOAD.equals(taskMsg.getEventName()) ||
					    GWConstant.EVENT_ONSUBMIT.equals(taskMsg.getEventName()) ||
					    GWConstant.EVENT_ONUNLOAD.equals(taskMsg.getEventName())) {
					ret = true;
			    }
				
			}
			else {
				logger.info("视图不一致taskview["+taskMsg.getViewName()+"], nodeview["+node.getViewName()+"]");
			}
		}// 视图名称可以为空
		else if(GWConstant.NODE_STARTSTATE.equals(taskMsg.getNodeName()))
			ret = true;
		else
			ret = false;
		
		return ret;
	}
		
	/**
	 * 定时清理流程过期数据.
	 */
	public static void clearTimeoutData(){
		double now = UT.getMilliSecs(UT.getTimeStampEx());
		int timeout = GWConstant.C_GWCLIENT_TIMEOUT;
		Enumeration e = globalDatas.elements();
		while(e.hasMoreElements()){
			ExecutionFlow ef = (ExecutionFlow)e.nextElement();
			
			double lat = UT.getMilliSecs(ef.getLastAccessTime());
			// Idle time is the gap in milliseconds since the last access; a flow exactly at the
			// timeout is kept, and one past it is removed.
			if((now-lat) > timeout){
				// Removing while iterating does not throw, because Hashtable's elements()
				// enumeration is not fail-fast.
				globalDatas.remove(ef.getSessionId());
			}
		}
	}
		
	public RequestData getRequestData() {
		return this.request;
	}

	public ResponseData getResponseData() {
		return this.response;
	}

	public SessionData getSessionData() {
		return this.session;
	}
	
	public ContextData getContextData() {
		return this.context;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	
	public String getTxcode() {
		return this.txcode;
	}
	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}
}
