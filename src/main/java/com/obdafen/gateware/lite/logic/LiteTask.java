/*
 * Drives one terminal request through a configured sequence of downstream steps. The constructor
 * picks the step list for the request, and each process call handles one half of the current step:
 * the send half copies fields into the outgoing message, runs the onEnter script and sends it,
 * then marks the task waiting; the reply half copies reply fields, runs onLeave and advances or
 * stops on the return code. Session data lives for the whole task, while request and response data
 * are cleared on every call. Once process returns true, response merges session and result values
 * into the reply, writes it to the source stream and closes both streams.
 */
package com.obdafen.gateware.lite.logic;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.lite.config.GWLiteProc;
import com.obdafen.gateware.lite.config.GWLiteProcTran;
import com.obdafen.gateware.lite.config.GWLiteProcs;
import com.obdafen.gateware.lite.net.LiteNetComm;
import com.obdafen.gateware.packetmsg.IMessageParser;
import com.obdafen.gateware.packetmsg.MessageData;
import com.obdafen.gateware.packetmsg.MsgParserFactory;
import com.obdafen.gateware.service.data.ContextData;
import com.obdafen.gateware.service.data.RequestData;
import com.obdafen.gateware.service.data.ResponseData;
import com.obdafen.gateware.service.data.SessionData;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

public class LiteTask implements ILiteTask {

	private Logger logger = Logger.getLogger("LiteTask");
	
	private IMessageParser srcParser = null;
	
	private MessageData reqMsg = null;
	
	private InputStream in = null;
	
	private OutputStream out = null;
	
	private MessageData respMsg = null;
	
	/**
	 * Step list looked up once from the original request; each step supplies a txcode, a message
	 * family and optional onEnter/onLeave scripts.
	 */
	private GWLiteProc proc = null;
	
	/**
	 * True between sending a step's request and receiving its reply; while set, process does
	 * nothing and returns false.
	 */
	private boolean isWaiting = false;
	
	/**
	 * Selects which half of the current step the next process call runs: false means build and
	 * send, true means handle the reply in respMsg.
	 */
	private boolean isResponse = false;
	
	/**
	 * Zero-based index of the step being run; the task finishes when it reaches the step count.
	 */
	private int currentActionIndex = 0;
	
	/**
	 * Both definitions are read from the source parser only in the send half of step 0;
	 * procRspMsgDef later decides which fields response fills in.
	 */
	private GWMessage procReqMsgDef = null;
	
	private GWMessage procRspMsgDef = null;
	
	private ContextData context = null;
	
	/**
	 * Kept across all steps, so values copied from the original request or set by scripts in one
	 * step are visible to later steps.
	 */
	private SessionData session = null;
	
	private RequestData request = null;
	
	private ResponseData response = null;
	
	/**
	 * Filled only by scripts; response copies its values into reply fields that are still empty.
	 */
	private ResultData result = null;
	
	/**
	 * Every task gets fresh data holders, so scripts of different tasks never share request,
	 * session, response or result state.
	 */
	public LiteTask(IMessageParser parser, MessageData reqMessage, InputStream in, OutputStream out) {
		this.srcParser = parser;
		this.reqMsg = reqMessage;
		this.in = in;
		this.out = out;
		this.context = new ContextData();
		this.session = new SessionData();
		this.request = new RequestData();
		this.response = new ResponseData();
		this.result = new ResultData();
		
		// 找到处理流程
		this.proc = GWLiteProcs.getProc(this.reqMsg);
	}

	public IMessageParser getSrcParser() {
		return srcParser;
	}

	public MessageData getRequestMessage() {
		return this.reqMsg;
	}

	/**
	 * Unblocks the task; the next process call handles the reply of the current step. Synchronized
	 * with process, so a reply arriving while the request is still being sent waits until the task
	 * is marked waiting.
	 */
	public synchronized void NotifyResponseMessage(MessageData respMsg) {
		this.respMsg = respMsg;
		this.isResponse = true;
		this.isWaiting  = false;
	}
	
	/**
	 * Runs at most one half of one step per call and returns true only when the whole transaction
	 * is over, whether it succeeded or failed.
	 */
	public synchronized boolean process() throws GWException {
		boolean ret = false;
		
		if (isWaiting) {
			return ret;
		}
		
		try {
			logger.debug("处理任务[" + this.proc.getTxcode() + "][" + this.proc.getMccode() + "]");
	
			// 每次开始处理时清空数据包
			this.request.clear();
			this.response.clear();
			
			GWLiteProcTran procTran = this.proc.getTranByIndex(currentActionIndex);
			logger.debug("处理步骤[" + currentActionIndex + "]");
			
			if (isResponse == false) {
				logger.debug("处理请求");
				// 如果是第一步，将请求包中的数据放入会话
				if (currentActionIndex == 0) {
					this.procReqMsgDef = this.srcParser.getMessageDefine(this.reqMsg, true);
					this.procRspMsgDef = this.srcParser.getMessageDefine(this.reqMsg, false);
					
					// Each field named by the source request definition is copied into both
					// request and session, so step 0's onEnter sees it in either place.
					for (int i = 0; i < this.procReqMsgDef.getBodyFieldSize(); i++) {
						String fname = this.procReqMsgDef.getBodyField(i).getName();
						String fvalue = this.reqMsg.getBodyField(fname);
						this.request.addString(fname, fvalue);
						this.session.addString(fname, fvalue);
					}
				}
				
				// 执行onEnter,如果执行错误，抛出异常
				executeScript(procTran.getOnEnterEvent(), 
						      procTran.getTxcode() + "-" + "onEnter", 
						      session, request, response);
				
				// 取出交易定义并拼待发送数据包
				GWMessage rmsg = getDstMsgDefine(procTran, true);
				IMessageParser dstParser = getDstParser(procTran);
				// A request value wins; an empty one falls back to the session, and if both are
				// null or empty the field is not added. Example: request "" and session "100" for
				// a field adds "100".
				for (int i = 0; i < rmsg.getBodyFieldSize(); i++) {
					String fname = rmsg.getBodyField(i).getName();
					String fvalue = request.getString(fname);
					if (fvalue == null || "".equals(fvalue))
						fvalue = session.getString(fname);
					if (fvalue == null || "".equals(fvalue)) {}
					else
						this.reqMsg.addBodyField(fname, fvalue);
				}
				// The outgoing request is built on the original request object, so its txcode
				// header is replaced by the current step's txcode before sending.
				this.reqMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, procTran.getTxcode());
				
				// 向目标发送请求
				LiteNetComm.communicate(this, dstParser);
				
				// Set after sending so later process calls return false until
				// NotifyResponseMessage clears it; that method waits for this call to return.
				isWaiting = true;
			}
			else {
				// 执行onLeave,如果执行错误，抛出异常
				// 对于渠道请求，使用请求报文定义;对于渠道应答，使用对应请求的应答定义。使用任务中的txDefine做判断
				logger.debug("处理回应");
				// The reply is read with the step's response definition, chosen by the same
				// message family as the parser.
				GWMessage msgdef = getDstMsgDefine(procTran, false);
				
				IMessageParser dstParser = getDstParser(procTran);
				for (int i = 0; i < msgdef.getBodyFieldSize(); i++) {
					String fname = msgdef.getBodyField(i).getName();
					String fvalue = this.respMsg.getBodyField(fname);
					this.response.addString(fname, fvalue);
				}
				
				try {
					executeScript(procTran.getOnLeaveEvent(), 
							      procTran.getTxcode() + "-" + "onLeave", 
							      session, request, response);
					
					// 是否成功返回
					String retCode = dstParser.getMessageRetcode(this.respMsg);
					// On success the index moves to the next step and the next call sends again;
					// with 3 steps, success at index 2 makes the index 3, which is at least 3, so
					// the task ends.
					if (dstParser.isSuccRetCode(retCode)) {
						this.isResponse = false;
						this.currentActionIndex ++;
						if (this.currentActionIndex >= this.proc.getTranSize()) {
							ret = true;
						}
					}
					else {
						// Any failure code ends the task; fireVoiceError turns the known voice
						// codes into a GWException that the catch below writes into the reply.
						logger.warn("交易步骤[" + procTran.getTxDefine() + "]返回失败[" + retCode + "]，交易中止");
						fireVoiceError(retCode);
						ret = true;
					}
				} catch (GWException ex) {
					// A GWException from onLeave or fireVoiceError does not leave process: its
					// code and message go into the reply body so the terminal receives them, and
					// the task ends.
					this.respMsg.addBodyField(GWConstant.C_MSG_CFG_MCRESPCODE, ex.getErrCode());
					this.respMsg.addBodyField(GWConstant.C_MSG_CFG_MCRESPMSG, ex.getErrMsg());
					ret = true;
				}
			}
		} catch (Exception ex) {
			// Every other exception, including a GWException from onEnter, is replaced by the
			// generic lite-logic error code.
			ex.printStackTrace();
			throw new GWException(GWErrorCode.E_PROC_LITELOGIC_ERROR);
		}
		
		return ret;
	}
	
	/**
	 * Maps each of five external voice return codes to its internal counterpart by throwing; any
	 * other code returns normally.
	 */
	private void fireVoiceError(String retCode) throws GWException {
		if (GWErrorCode.E_VOICEEXT_REJECTED.equals(retCode))
			throw new GWException(GWErrorCode.E_VOICE_REJECTED);
		else if (GWErrorCode.E_VOICEEXT_LINEBUSY.equals(retCode))
			throw new GWException(GWErrorCode.E_VOICE_LINEBUSY);
		else if (GWErrorCode.E_VOICEEXT_MSGERROR.equals(retCode))
			throw new GWException(GWErrorCode.E_VOICE_MSGERROR);
		else if (GWErrorCode.E_VOICEEXT_USERERROR.equals(retCode))
			throw new GWException(GWErrorCode.E_VOICE_USERERROR);
		else if (GWErrorCode.E_VOICEEXT_EXCEPTION.equals(retCode))
			throw new GWException(GWErrorCode.E_VOICE_EXCEPTION);
	}
	
	/**
	 * Only reply fields that are null or empty are filled: the session value is added first, then
	 * the result value, each only when non-empty.
	 */
	public void response() {
		try {
			// 从执行过程中是否有修改响应数据包
			for (int i = 0; i < this.procRspMsgDef.getBodyFieldSize(); i++) {
				String fname = this.procRspMsgDef.getBodyField(i).getName();
				String fvalue = this.session.getString(fname);
				String rstvalue = this.result.getString(fname);
				String respValue = this.respMsg.getBodyField(fname);
				if (respValue == null || "".equals(respValue)) {
					if (fvalue == null || "".equals(fvalue)) {}
					else
						this.respMsg.addBodyField(fname, fvalue);
					if (rstvalue == null || "".equals(rstvalue)) {}
					else
						this.respMsg.addBodyField(fname, rstvalue);
				}
			}
			// The session is cleared once its values are merged, and the reply header gets the
			// original request's txcode rather than the last step's.
			this.session.clear();
			
			this.respMsg.addHeaderField(GWConstant.C_MSG_CFG_TXCODE, this.proc.getTxcode());
			
			// 回复给请求终端
			byte[] respByte = this.srcParser.packMessage(this.respMsg, false);
			this.out.write(respByte);
			this.out.flush();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			
		} finally {
			// Both streams are closed whether the reply was written or an exception was caught,
			// and a failing close is ignored.
			try {if (in != null) in.close();} catch (Exception ex) {}
			try {if (out != null) out.close();} catch (Exception ex) {}
		}
	}

	/**
	 * The M family uses the MC parser, V uses the voice parser, and any other value, null
	 * included, uses the terminal parser.
	 */
	private IMessageParser getDstParser(GWLiteProcTran procTran) {
		IMessageParser dstParser = null;
		if (GWConstant.C_LITE_MSGDEFINE_M.equals(procTran.getTxDefine()))
			dstParser = MsgParserFactory.getMCMsgParser();
		else if (GWConstant.C_LITE_MSGDEFINE_V.equals(procTran.getTxDefine())) 
			dstParser = MsgParserFactory.getVoiceMsgParser();
		else 
			dstParser = MsgParserFactory.getTermMsgParser();
		
		return dstParser;
	}
	
	/**
	 * Same three-way family choice as getDstParser, returning the request or response definition
	 * configured for the step's txcode.
	 */
	private GWMessage getDstMsgDefine(GWLiteProcTran procTran, boolean isRequest) {
		GWMessage msg = null;
		
		if (GWConstant.C_LITE_MSGDEFINE_M.equals(procTran.getTxDefine())) {
			if (isRequest)
				msg = GWMCMsgConfig.getMessage(procTran.getTxcode()).getRequestMessage();
			else
				msg = GWMCMsgConfig.getMessage(procTran.getTxcode()).getResponseMessage();
		}
		else if (GWConstant.C_LITE_MSGDEFINE_V.equals(procTran.getTxDefine())) {
			if (isRequest)
				msg = GWVoiceMsgCfg.getMessage(procTran.getTxcode()).getRequestMessage();
			else
				msg = GWVoiceMsgCfg.getMessage(procTran.getTxcode()).getResponseMessage();
		}
		else {
			if (isRequest) 
				msg = GWTermMsgConfig.getMessage(procTran.getTxcode()).getRequestMessage();
			else
				msg = GWTermMsgConfig.getMessage(procTran.getTxcode()).getResponseMessage();
		}
		
		return msg;
	}
	
	private void executeScript(Script script, String scriptName, 
			SessionData session, RequestData request, ResponseData response) throws GWException {
		// A step without this script just skips it.
		if (script == null)
			return;
		
		Context ctx = Context.enter();
		
		try {
			// A new top-level scope per run keeps script globals from carrying over between runs;
			// the Java holders are wrapped rather than copied, so a script's changes to them are
			// seen by the task.
			Scriptable scope = new ImporterTopLevel(ctx);
			Object ctxObj = Context.javaToJS(this.context, scope);
			Object reqObj = Context.javaToJS(request, scope);
			Object sesObj = Context.javaToJS(session, scope);
			Object rspObj = Context.javaToJS(response, scope);
			Object rstObj = Context.javaToJS(this.result, scope);
			Object logObj = Context.javaToJS(this.logger, scope);
			
			ScriptableObject.putProperty(scope, GWConstant.C_CTXDATA, ctxObj);
			ScriptableObject.putProperty(scope, GWConstant.C_REQDATA, reqObj);
			ScriptableObject.putProperty(scope, GWConstant.C_SESSDATA, sesObj);
			ScriptableObject.putProperty(scope, GWConstant.C_RESPDATA, rspObj);
			ScriptableObject.putProperty(scope, GWConstant.C_RSTDATA, rstObj);
			ScriptableObject.putProperty(scope, GWConstant.C_LOGGER, logObj);
			
			logger.debug("执行脚本：" + scriptName);
			script.exec(ctx, scope);
			
		} catch (WrappedException x) {
			// A GWException raised inside the script is rethrown; other script errors become E066,
			// and unwrapped Rhino errors propagate.
			Exception cause = (Exception) x.getCause();
			if (cause instanceof GWException) 
				throw (GWException)cause;
			throw new GWException(GWErrorCode.E_PROC_LITELOGIC_ERROR);
			
		} finally {
			// Exiting in finally pairs with the enter above on this thread even when the script
			// throws.
			Context.exit();			
		}
	}
}
