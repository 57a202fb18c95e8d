/*
 * Runs one step of a configured transaction flow for a task message and builds its response.
 * processTask finds the transaction by code. With no event, it only reports the current node's
 * view. With an event, it runs the node's onEnter script (except on a returning request), picks
 * the submit or cancel event, runs that event's action processor, and moves to the next node. At a
 * decision node, a script picks the exit. Rhino scripts and processors share the ExecuteContext's
 * request, session, response and context data, which is merged into the response at the end. Any
 * exception becomes a response on the error node with a code and message.
 */
package com.obdafen.gateware.service;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.config.flow.GWActionData;
import com.obdafen.gateware.config.flow.GWActionList;
import com.obdafen.gateware.config.flow.GWDecision;
import com.obdafen.gateware.config.flow.GWEvent;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWMsgCode;
import com.obdafen.gateware.config.flow.GWNode;
import com.obdafen.gateware.config.flow.GWStartState;
import com.obdafen.gateware.config.flow.GWTaskNode;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.config.flow.GWTransition;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.module.IProcessor;
import com.obdafen.gateware.service.data.ContextData;
import com.obdafen.gateware.service.task.ITask;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.util.LoggerStream;

import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

public class CoreService {
  private static Logger logger=
      Logger.getLogger("CoreService");

  /**
   * Exceptions never leave this method: each one is caught and turned into an error-node response,
   * so the caller always gets a TaskMessage back.
   */
  public static TaskMessage processTask(ITask task, TaskMessage reqMsg) {
    logger.debug("##### 进入核心处理!");
    ExecuteContext ectx = new ExecuteContext();
    TaskMessage respMsg = new TaskMessage();
    try {
      // The context is entered with the request before any script, action or merchant-id lookup
      // reads from it.
      ectx.enter(reqMsg);
      // 从请求包装的应用数据中取出交易码，流程图定义，应用事件
      respMsg.AssignHeader(reqMsg);

      // If no transaction matches the code, no flow step runs, but the response still gets the
      // session/response merge and its response type below.
      GWTransaction transaction = GWLogic.getTransaction(reqMsg.getTxcode());
      if (transaction != null) {
        logger.info(new StringBuilder("处理流程[").append(transaction.getName()).append("],")
                                  .append("商户号[").append(transaction.getMerchantId()).append("]").toString());
        // No event means the client only asks which view to show for its current node, so no
        // script or action runs.
        if ("".equals(reqMsg.getEventName()) || reqMsg.getEventName() == null) {
          logger.debug("无事件，即为结点开始的请求");
          setRetMsg(reqMsg, respMsg, transaction);
        }
        else {
          GWNode currentNode = getCurrentNode(reqMsg, transaction);
          // A returning request does not re-run the node's onEnter script, and doAction then
          // checks the action's output items instead of its inputs.
          if (!reqMsg.isReturn()) {
            logger.debug(new StringBuilder("有事件，处理结点[").append(currentNode.getName())
                                     .append("]的请求").toString());
            Script onEnter = currentNode.getScriptOnEnter();
            executeScript(reqMsg, respMsg, ectx, "onEnter", onEnter);
          }
          else
            logger.debug(new StringBuilder("结点[").append(currentNode.getName()).append("]网关返回处理!").toString());

          // Any event name other than the submit constant selects the node's cancel event.
          GWEvent event = getNodeEvent(reqMsg, currentNode);
          // A node with no handler for this event gives null, and the step aborts with
          // E_COREPROCESS_FAIL.
          if (event == null) {
            logger.error("请求报文错误");
            throw new GWException(GWErrorCode.E_COREPROCESS_FAIL);
          }
          else {
            logger.debug(new StringBuilder("recvMsg event[").append(reqMsg.getEventName()).append("], ")
                                          .append("get event[").append(event.getType()).append("]").toString());
            doEventActionAndSetRetMsg(task, reqMsg, respMsg, ectx, transaction, event);
						// On an async action, the next node was not resolved. Only the gateway
						// return code is applied, and the response goes back at once, skipping
						// onLeave, the data merge and ectx.leave.
						if (respMsg.isAsync()) {
							logger.debug("异步处理");
							updateGWRespMsg(respMsg);
							return respMsg;
						}

						// On the synchronous path, the merchant return code can turn the next
						// node's view into the info or error view.
						updateMCRespMsg(respMsg);
          
            // A cancel event leaves the node without running its onLeave script.
            if (!GWConstant.EVENT_ONCANCEL.equals(reqMsg.getEventName())) {
              Script onLeave = currentNode.getScriptOnLeave();
              executeScript(reqMsg, respMsg, ectx, "onLeave", onLeave);
            }
          }
        }
        logger.debug(new StringBuilder("通知客户端显示node[").append(respMsg.getNodeName()).append("], ")
                                                       .append("view[").append(respMsg.getViewName()).append("]").toString());
      }
			// Runs whether or not a transaction was found, so the merchant id and merged data
			// always reach the response.
			updateResponseMessage(ectx, respMsg);
      respMsg.setTrantype(GWConstant.TASKMSG_TRANTYPE_RSP);
      respMsg.setEventName(reqMsg.getEventName());
      ectx.leave(respMsg);

    } catch (Exception x) {
      logger.error(new StringBuilder("processTask error:").append(x.getMessage()).toString());
      x.printStackTrace(new PrintStream(new LoggerStream(logger, Level.ERROR), true));
      // Rhino wraps Java exceptions thrown inside scripts in WrappedException. Unwrapping lets a
      // GWException raised from a script keep its own code and message.
      Exception ex = x;
      if (ex instanceof WrappedException) {
        Exception cause = (Exception)((WrappedException)ex).getCause();
        if (cause instanceof GWException)
          ex = cause;
      }
      // Every failure lands on the error node with the error view by default. The branches below
      // may switch it to the info view.
      respMsg.setNodeName(GWConstant.NODE_ERRORSTATE);
      respMsg.setViewName(GWConstant.C_ERRORVIEW);
      if (ex instanceof GWException) {
        String retCode = ((GWException)ex).getErrCode();
        String retMsg = ((GWException)ex).getErrMsg();

				// Flow-break codes only choose the view and keep the exception's message
				// unchanged. Any other code has its message looked up through GWMsgCode, with the
				// exception's own message filled in when it has one.
				if (GWErrorCode.E_FLOWBREAK_INF.equals(retCode))
					respMsg.setViewName(GWConstant.C_INFOVIEW);
				else if (GWErrorCode.E_FLOWBREAK_ERR.equals(retCode))
					respMsg.setViewName(GWConstant.C_ERRORVIEW);
				else {
					if (retMsg != null && !"".equals(retMsg))
						retMsg = GWMsgCode.getUpdateMsgInfo(retCode, retMsg);
					else
						retMsg = GWMsgCode.getMsgInfo(retCode);

					// Codes classed as merchant info still show the info view, even though the
					// step ended in an exception.
					if (GWCommon.isMCInfoReturn(retCode))
						respMsg.setViewName(GWConstant.C_INFOVIEW);
				}
        GWCommon.updateRespInfoEx(respMsg, retCode, retMsg);
      }
      else {
        // A non-GW exception carries no code, so whatever return code is already in the response
        // data is reused.
        updateErrReturn(respMsg);
      }
    }
    logger.debug(new StringBuilder("respmsg=").append(respMsg.toText()).toString());
    return respMsg;
  }

  /**
   * Reads the merchant fields on the merchant channel and the gateway fields otherwise. For
   * example, an MC-channel response holding MCRESPCODE "E047" reports E047 with its MCRESPMSG,
   * while an empty code falls back to E_COREPROCESS_FAIL.
   */
  private static void updateErrReturn(TaskMessage respMsg) {
    String code = "";
    String info = "";

    if (GWConstant.CHANNEL_MC.equals(respMsg.getChannel())) {
      code = respMsg.getData(GWConstant.C_MSG_CFG_MCRESPCODE);
      info = respMsg.getData(GWConstant.C_MSG_CFG_MCRESPMSG);
    }
    else {
      code = respMsg.getData(GWConstant.C_MSG_CFG_GWRESPCODE);
      info = respMsg.getData(GWConstant.C_MSG_CFG_GWRESPMSG);
    }
    if (code != null && !"".equals(code))
      GWCommon.updateRespInfoEx(respMsg, code, info);
    else
      GWCommon.updateRespInfoEx(respMsg, GWErrorCode.E_COREPROCESS_FAIL);
  }

  /**
   * The literal text "null" counts as no code. Info codes select the info view, other non-success
   * codes select the error view, and a success code keeps the next node's view.
   */
  private static void updateMCRespMsg(TaskMessage respMsg) {
    String retCode = respMsg.getData(GWConstant.C_MSG_CFG_MCRESPCODE);
    if (retCode != null && !"".equals(retCode) && !"null".equals(retCode)) {
      if (GWCommon.isMCInfoReturn(retCode))
        respMsg.setViewName(GWConstant.C_INFOVIEW);
      else if (!GWCommon.isSuccMCReturn(retCode))
        respMsg.setViewName(GWConstant.C_ERRORVIEW);
    }
    updateMyRespMsg(respMsg, true, retCode);
  }

  /**
   * Gateway codes have no info class: only a non-success code changes the view, to the error view.
   */
  private static void updateGWRespMsg(TaskMessage respMsg) {
    String retCode = respMsg.getData(GWConstant.C_MSG_CFG_GWRESPCODE);
    if (retCode != null && !"".equals(retCode) && !"null".equals(retCode)) {
      if (!GWCommon.isSuccGWReturn(retCode))
        respMsg.setViewName(GWConstant.C_ERRORVIEW);
    }
    updateMyRespMsg(respMsg, false, retCode);
  }

  /**
   * The gateware's own return code takes precedence. When it is present, it only decides whether
   * the error view is shown, and the backend code is not copied. When it is absent, a usable
   * backend code and its message (merchant or gateway fields, per isMC) become the response info.
   */
  private static void updateMyRespMsg(TaskMessage respMsg, boolean isMC, String backendRetCode) {
    String gatewareCode = respMsg.getData(GWConstant.C_GATEWARE_RETCODE);
    if (gatewareCode != null && !"".equals(gatewareCode)) {
      // 如果有我们的返回码，以我们的首先返回
      if (!GWCommon.isSuccMYReturn(gatewareCode))
        respMsg.setViewName(GWConstant.C_ERRORVIEW);
    }
    else if (backendRetCode != null && !"".equals(backendRetCode) && !"null".equals(backendRetCode)) {
			String info;
			if (isMC)
				info = respMsg.getData(GWConstant.C_MSG_CFG_MCRESPMSG);
			else
				info = respMsg.getData(GWConstant.C_MSG_CFG_GWRESPMSG);
			GWCommon.updateRespInfoEx(respMsg, backendRetCode, info);
    }
  }

  /**
   * Session values only fill response fields that are null or empty. Response-data values are then
   * added whatever the response already holds. Example: with the response holding amount "100",
   * session amount "90" leaves it at 100, and response-data amount "80" is then added under the
   * same name.
   */
  private static void updateResponseMessage(ExecuteContext ectx, TaskMessage retMsg) {
    String[] sesNames = ectx.getSessionData().getKeys();
    retMsg.setMerchantId(ectx.getMerchantId());
    // The merchant id is written back to the session after the response gets it, so the current id
    // is kept in session data.
    ectx.getSessionData().addString("merchantId", ectx.getMerchantId());

    if (sesNames != null) {
      for (int i=0; i<sesNames.length; i++) {
        String currentValue = retMsg.getData(sesNames[i]);
        if (currentValue == null || "".equals(currentValue)) {
          String sessionValue = ectx.getSessionData().getString(sesNames[i]);
          if (sessionValue != null && !"".equals(sessionValue))
            retMsg.addData(sesNames[i], sessionValue);
        }
      }
    }
    String[] rspNames = ectx.getResponseData().getKeys();
    if (rspNames != null) {
      for (int i=0; i<rspNames.length; i++) {
        String responseValue = ectx.getResponseData().getString(rspNames[i]);
        if (responseValue != null && !"".equals(responseValue))
          retMsg.addData(rspNames[i], responseValue);
      }
    }
    // A gateware code counted as success is replaced by the single terminal success code and
    // message. Failure codes are left as they are.
    String gatewareCode = retMsg.getData(GWConstant.C_GATEWARE_RETCODE);
    if (gatewareCode != null && !"".equals(gatewareCode)) {
      logger.debug(new StringBuilder("!!! 原返回码：").append(gatewareCode).toString());
      if (GWCommon.isSuccMYReturn(gatewareCode)) {
        retMsg.addData(GWConstant.C_GATEWARE_RETCODE, GWConstant.C_TERMCODE_SUCC);
        retMsg.addData(GWConstant.C_GATEWARE_RETMSG, GWConstant.C_TERMMESS_SUCC);
      }
    }
  }

  /**
   * Runs the event's action and then sets the response to the node the event leads to. At a
   * decision node, the decision script picks an exit, that exit node's onEnter runs here, and the
   * response shows the exit node instead of the decision node. A plain next node's onEnter runs
   * only when a later request with an event arrives for it.
   */
  private static void doEventActionAndSetRetMsg(ITask task, TaskMessage reqMsg, TaskMessage respMsg, ExecuteContext ectx,
                                                GWTransaction transaction, GWEvent event) throws GWException {
    if (event.hasAction()) {
      logger.info(new StringBuilder("执行事件动作[").append(event.getActionName()).append("]").toString());
      if (!doAction(task, ectx, event.getActionHandler(), event.getActionType(), reqMsg, respMsg))
        logger.info(new StringBuilder("模块[").append(event.getActionName()).append("]调用失败").toString());
    }
    // An async action stops here, before any next node is resolved, so the node and view set so
    // far stay in the response.
    if (respMsg.isAsync())
        return;

    GWNode nextNode = getEventNextNode(transaction, event);
    if (nextNode instanceof GWDecision) {
      GWTransition transition = getDecisionTransion(reqMsg, respMsg, ectx, (GWDecision)nextNode);
      logger.debug(new StringBuilder("取得判断节点出口[").append(transition.getName()).append("]").toString());
      GWNode exitNode = transaction.getNode(transition.getToNode());
      Script onEnter = exitNode.getScriptOnEnter();
      executeScript(reqMsg, respMsg, ectx, "onEnter", onEnter);
      respMsg.setNodeName(exitNode.getName());
      respMsg.setViewName(exitNode.getViewName());
    }
    else {
      respMsg.setNodeName(nextNode.getName());
      respMsg.setViewName(nextNode.getViewName());
    }
  }

  /**
   * Start and end states have their own getters. Any other node name is looked up and cast to
   * GWTaskNode to read its view.
   */
  private static void setRetMsg(TaskMessage recvMsg, TaskMessage retMsg, GWTransaction transaction) {
    retMsg.setNodeName(recvMsg.getNodeName());
    if (GWConstant.NODE_STARTSTATE.equals(recvMsg.getNodeName()))
      retMsg.setViewName(transaction.getStartState().getViewName());
    else if (GWConstant.NODE_ENDSTATE.equals(recvMsg.getNodeName()))
      retMsg.setViewName(transaction.getEndState().getViewName());
    else {
      GWTaskNode taskNode = (GWTaskNode)transaction.getNode(recvMsg.getNodeName());
      retMsg.setViewName(taskNode.getViewName());
    }
  }

  /**
   * The reserved start and end names are resolved through their own getters. Any other target name
   * goes through getNode.
   */
  private static GWNode getEventNextNode(GWTransaction transaction, GWEvent event) {
    String nextNodeName = event.getTransition().getToNode();
    logger.debug(new StringBuilder("进入下一结点[").append(nextNodeName).append("]").toString());
    GWNode nextNode = null;
    if (GWConstant.NODE_ENDSTATE.equals(nextNodeName)) {
      nextNode = transaction.getEndState();
    }
    else if (GWConstant.NODE_STARTSTATE.equals(nextNodeName)) {
      nextNode = transaction.getStartState();
    }
    else {
      nextNode = transaction.getNode(nextNodeName);
    }
    return nextNode;
  }

  /**
   * Only the start state is special-cased. Any other name, the end state included, is looked up
   * through getNode.
   */
  private static GWNode getCurrentNode(TaskMessage recvMsg, GWTransaction transaction) {
    GWNode currentNode = null;
    if (GWConstant.NODE_STARTSTATE.equals(recvMsg.getNodeName()))
      currentNode = transaction.getStartState();
    else
      currentNode = transaction.getNode(recvMsg.getNodeName());
    return currentNode;
  }

  /**
   * The node's type is inferred from its name: the start-state name means GWStartState, and
   * anything else is treated as GWTaskNode.
   */
  private static GWEvent getNodeEvent(TaskMessage recvMsg, GWNode currentNode) {
    GWEvent event;
    if (GWConstant.EVENT_ONSUBMIT.equals(recvMsg.getEventName())) {
      if (GWConstant.NODE_STARTSTATE.equals(recvMsg.getNodeName()))
        event = ((GWStartState)currentNode).getViewEventOnSubmit();
      else
        event = ((GWTaskNode)currentNode).getViewEventOnSubmit();
    }
    else {
      if (GWConstant.NODE_STARTSTATE.equals(recvMsg.getNodeName()))
        event = ((GWStartState)currentNode).getViewEventOnCancel();
      else
        event = ((GWTaskNode)currentNode).getViewEventOnCancel();
    }
    return event;
  }

  /**
   * The action is found by handler name and request channel. A missing action or failed item check
   * throws E_ACTION_EXEC_FAIL. The processor gets the context's request, response and session
   * data, so whatever it writes there is merged into the response later by updateResponseMessage.
   */
  private static boolean doAction(ITask task, ExecuteContext ectx, String actionHandler, String actionType, TaskMessage reqMsg, TaskMessage respMsg) throws GWException {
    logger.debug(new StringBuilder("action [").append(actionHandler).append("], channel [").append(reqMsg.getChannel()).append("], 准备执行!").toString());
    GWAction action = GWActionList.getAction(actionHandler, reqMsg.getChannel());
    boolean isvalid = true;
    if (reqMsg.isReturn()) {
      isvalid = validateAction(action, reqMsg);
    }
    else {
      isvalid = validateAction(action, ectx);
    }
    if (isvalid) {
      logger.debug(new StringBuilder("action handler [").append(action.getActionProcClass()).append("]").toString());
      IProcessor processor = (IProcessor)action.getActionInstance();
      processor.service(task, action, reqMsg, respMsg, ectx.getMerchantId(),
                        ectx.getTxcode(), ectx.getRequestData(),
                        ectx.getResponseData(), ectx.getSessionData());
    }
    else {
      throw new GWException(GWErrorCode.E_ACTION_EXEC_FAIL);
    }
    return true;
  }

  /**
   * A missing input item counts as an error only if it is required and has no default value. The
   * loop keeps going so that every missing item is logged. Example: item B absent and required,
   * with default "" → false; with default "1" → the default is logged and the result stays true.
   */
  private static boolean validateAction(GWAction action, ExecuteContext ectx) {
    boolean ret = true;
    if (action == null) {
      logger.error("模块无法载入!");
      return false;
    }
    logger.debug(new StringBuilder("模块[").append(action.getName()).append("]输入校验开始.").toString());
    String[] dataNames = action.getInputItemNames();
    if (dataNames != null) {
      for (int i=0; i<dataNames.length; i++) {
        String value = ectx.getRequestData().getString(dataNames[i]);
        if (value == null) {
          GWActionData data = action.getInputItem(dataNames[i]);
          if (data.isRequired() && ("".equals(data.getDataValue()) || data.getDataValue() == null)) {
            logger.debug(new StringBuilder("模块要求的参数[").append(dataNames[i]).append("]没有找到!").toString());
            ret = false;
          }
          else
            logger.debug(new StringBuilder("参数[").append(dataNames[i])
                                         .append("]默认值[").append(data.getDataValue()).append("]").toString());
        }
        else
          logger.debug(new StringBuilder("参数[").append(dataNames[i])
                                       .append("]定义值[").append(value).append("]").toString());
      }
    }
    return ret;
  }

  /**
   * Applies the same rule to the action's output items, looked up in the returning request
   * message.
   */
  private static boolean validateAction(GWAction action, TaskMessage reqMsg) {
    boolean ret = true;
    if (action == null) {
      logger.error("模块无法载入!");
      return false;
    }
    logger.debug(new StringBuilder("模块[").append(action.getName()).append("]输入校验开始.").toString());
    String[] dataNames = action.getOutputItemNames();
    if (dataNames != null) {
      for (int i=0; i<dataNames.length; i++) {
        String value = reqMsg.getData(dataNames[i]);
        if (value == null) {
          GWActionData data = action.getOutputItem(dataNames[i]);
          if (data.isRequired() && ("".equals(data.getDataValue()) || data.getDataValue() == null)) {
            logger.debug(new StringBuilder("模块要求的参数[").append(dataNames[i]).append("]没有找到!").toString());
            ret = false;
          }
          else
            logger.debug(new StringBuilder("参数[").append(dataNames[i])
                                         .append("]默认值[").append(data.getDataValue()).append("]").toString());
        }
        else
          logger.debug(new StringBuilder("参数[").append(dataNames[i])
                      .append("]定义值[").append(value).append("]").toString());
      }
    }
    return ret;
  }

  /**
   * The decision script is expected to store a transition name in the context data, and that name
   * selects which transition of the decision node to follow.
   */
  private static GWTransition getDecisionTransion(TaskMessage reqMsg, TaskMessage respMsg, ExecuteContext ectx, GWDecision decisionNode) {
    Script decisionScript = decisionNode.getScriptOnDecision();
    executeScript(reqMsg, respMsg, ectx, new StringBuilder(String.valueOf(decisionNode.getName())).append("_onDecision").toString(), decisionScript);
    ContextData context = ectx.getContextData();
    return decisionNode.getTransition(context.getDecisionTransition());
  }

  /**
   * Each run builds a fresh ImporterTopLevel scope, which lets scripts import Java packages. The
   * scope exposes the merchant id, transaction code, the four data objects and the logger under
   * the GWConstant names. Context.exit sits in finally so it pairs with Context.enter even when
   * the script throws.
   */
  private static void executeScript(TaskMessage reqMsg, TaskMessage respMsg, ExecuteContext ectx, String scriptName, Script script) {
    if (script == null)
      return;
    Context ctx = Context.enter();
    try {
      // Syncing before the run lets the scope see a merchant id changed by an earlier script.
      // Syncing again afterwards spreads any change this script makes.
      updateContextMerchantId(reqMsg, respMsg, ectx);
      Scriptable scope = new ImporterTopLevel(ctx);
      Object merObj = Context.javaToJS(ectx.getMerchantId(), scope);
      Object txcObj = Context.javaToJS(ectx.getTxcode(), scope);
      Object reqObj = Context.javaToJS(ectx.getRequestData(), scope);
      Object sesObj = Context.javaToJS(ectx.getSessionData(), scope);
      Object rspObj = Context.javaToJS(ectx.getResponseData(), scope);
      Object ctxObj = Context.javaToJS(ectx.getContextData(), scope);
      Object logObj = Context.javaToJS(logger, scope);

      ScriptableObject.putProperty(scope, GWConstant.C_TXCODE, txcObj);
      ScriptableObject.putProperty(scope, GWConstant.C_MERCHANTID, merObj);
      ScriptableObject.putProperty(scope, GWConstant.C_REQDATA, reqObj);
      ScriptableObject.putProperty(scope, GWConstant.C_SESSDATA, sesObj);
      ScriptableObject.putProperty(scope, GWConstant.C_RESPDATA, rspObj);
      ScriptableObject.putProperty(scope, GWConstant.C_CTXDATA, ctxObj);
      ScriptableObject.putProperty(scope, GWConstant.C_LOGGER, logObj);
      logger.debug(new StringBuilder("执行脚本：").append(scriptName).toString());
      script.exec(ctx, scope);
      updateContextMerchantId(reqMsg, respMsg, ectx);
    } finally {
      Context.exit();
    }
  }

  /**
   * A non-empty merchant id in the context data overrides the merchant id in the request, the
   * execute context and the response. An empty or null one leaves all three unchanged.
   */
  private static void updateContextMerchantId(TaskMessage reqMsg, TaskMessage respMsg, ExecuteContext ectx) {
    String newMerchantId = ectx.getContextData().getMerchantId();
    if (newMerchantId != null && !"".equals(newMerchantId)) {
      reqMsg.setMerchantId(newMerchantId);
      ectx.setMerchantId(newMerchantId);
      logger.debug(new StringBuilder("更新merchantId=[").append(newMerchantId).append("]").toString());
      respMsg.setMerchantId(newMerchantId);
    }
  }
}
