/*
 * Holds the gateway's error codes as string constants in a single interface. Code passes a
 * constant to new GWException(code), and that constructor looks up the message text for the code
 * through GWMsgCode. LiteCfgLoader does this with E_PARSE_LITEXML_ERROR when an event script
 * cannot be read or compiled. Most codes are "E" followed by three digits, but the flow-break and
 * voice-extension codes use other forms. Callers should therefore treat a code as an opaque
 * string.
 */
package com.obdafen.gateware.exception;

/**
 * 方便统一错误码
 * 
 */
public interface GWErrorCode {
	/**
	 * The two flow-break codes put letters after the E instead of a three-digit number, so they
	 * sit outside the numbered series.
	 */
	public final static String E_FLOWBREAK_INF = "EINF";
	public final static String E_FLOWBREAK_ERR = "EERR";
	/**
	 * The numbered codes are fixed strings with leading zeros, so "E000" and "E0" are different
	 * values.
	 */
	public final static String E_PARSE_LOGICERROR = "E000";
	public final static String E_PARSE_STARTSTATE = "E001";
	public final static String E_PARSE_MSG_FAIL = "E002";
	public final static String E_TASKMSG_INVALID = "E003";
	public final static String E_PARSE_ENDSTATE = "E004";
	public final static String E_PARSE_ACTION_DATA_FAIL = "E005";
	public final static String E_PARSE_FORM_NOT_EXIST = "E006";
	public final static String E_PARSE_MSGHANDLER_FAIL = "E007";
	public final static String E_TASK_SOCKET_SEND_FAIL = "E008";
	public final static String E_TASK_SOCKET_RECV_FAIL = "E009";
	public final static String E_TASK_SOCKET_INVALID_MSG = "E010";
	public final static String E_COREPROCESS_FAIL = "E011";
	public final static String E_EXECFLOW_EXCEPT = "E012";
	public final static String E_EXECFLOW_ILLEGAL_ORDER = "E013";
	public final static String E_EXECCTX_EXCEPT = "E014";
	public final static String E_ACTION_EXEC_FAIL = "E015";
	public final static String E_MSGPARSE_TERMREQ_ERROR = "E016";
	public final static String E_MSGPARSE_TERMREQ_HEADER_ERROR = "E017";
	public final static String E_MSGPARSE_TERMREQ_LOST_FIELDS = "E018";
	public final static String E_MSGPARSE_TERMREQ_FIELD_TOOLONG = "E019";
	public final static String E_MSGPACK_TERMRESP_ERROR = "E020";
	public final static String E_MSGPARSE_IDREQ_ERROR = "E021";
	public final static String E_MC_CONNECT_ERROR = "E022";
	public final static String E_MC_WRITE_ERROR = "E023";
	public final static String E_MC_READ_ERROR = "E024";
	public final static String E_PARSE_MSG_FAIL_HEXVAR = "E025";
	public final static String E_MCSOCKET_ERROR = "E026";
	public final static String E_MCSOCKET_TIMEOUT = "E027";
	public final static String E_SYNCPOST_ERROR = "E028";
	public final static String E_SEND_PAYMSG_FAIL = "E029";
	public final static String E_SEND_ASYNMSG_ERROR = "E030";
	public final static String E_RECV_ASYNMSG_ERROR = "E031";
	public final static String E_SYNCPROC_NOIPDEFINE = "E032";
	public final static String E_SYNCPROC_NOOPDEFINE = "E033";
	public final static String E_PARSE_NODEVIEW_ERROR = "E034";
	public final static String E_LOADMSGCFG_ERROR = "E035";
	public final static String E_MSGOPTION_LOADERR = "E036";
	public final static String E_MSGRECV_TRAN_ERROR = "E037";
	public final static String E_DB_INSERTJOURNAL_ERROR = "E038";
	public final static String E_DB_UPDATEJOURNAL_ERROR = "E039";
	public final static String E_DB_NOTEXISTJOURNAL_ERROR = "E040";
	public final static String E_PROC_WITHDRAW_ERROR = "E041";
	public final static String E_PROC_CANCELDEBT_ERROR = "E042";
	public final static String E_PROC_STATUSQUERY_ERROR = "E043";
	public final static String E_DATAITEM_NOTVALID = "E045";
	public final static String E_PARSELOGIC_DUPLICATETXCODE = "E046";
	public final static String E_CLIENTREQMSG_ILLEGAL_FIELD = "E047";
	public final static String E_CLIENTREQMSG_ILLEGAL_MCCODE = "E048";
	public final static String E_EPOSENCRYPT_ERROR = "E049";
	public final static String E_EPOSENCRYPT_FAILED = "E050";
	public final static String E_SCTranslatePIN_ERROR = "E051";
	public final static String E_SCTranslatePIN_FAILED = "E052";
	/**
	 * The VOICEEXT codes are four-digit values with no E prefix. Each of the five has a constant
	 * with the same suffix name among the E_VOICE_ codes below.
	 */
	public final static String E_VOICEEXT_REJECTED = "0001";
	public final static String E_VOICEEXT_LINEBUSY = "9999";
	public final static String E_VOICEEXT_MSGERROR = "9998";
	public final static String E_VOICEEXT_EXCEPTION = "9997";
	public final static String E_VOICEEXT_USERERROR = "9996";
	/**
	 * These five voice codes repeat the suffix names of the VOICEEXT constants above, in the same
	 * order.
	 */
	public final static String E_VOICE_REJECTED = "E061";
	public final static String E_VOICE_LINEBUSY = "E062";
	public final static String E_VOICE_MSGERROR = "E063";
	public final static String E_VOICE_EXCEPTION = "E064";
	public final static String E_VOICE_USERERROR = "E065";
	public final static String E_PARSE_LITEXML_ERROR = "E065";
	public final static String E_PROC_LITELOGIC_ERROR = "E066";
	/**
	 * This constant is declared after E066 although its value is E053. The order of fields in an
	 * interface has no effect on their values.
	 */
	public final static String E_ORDER_HASSUCCTODAYERROR = "E053";
	
}
