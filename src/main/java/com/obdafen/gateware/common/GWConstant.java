/*
 * Holds the gateway's shared field names, transaction codes, status codes and tunable settings as
 * the fields of one interface. Fields set from literals are compile-time constants, while most
 * others call PropertiesUtil once, when the interface is first initialized, and take the
 * configured value or the default passed as the second argument. Those lookups run in declaration
 * order. The properties must therefore be loadable before any non-literal field is read, and an
 * exception in any one of them fails the whole interface's initialization. After that, every value
 * stays fixed while the class stays loaded.
 */
package com.obdafen.gateware.common;

import com.obdafen.util.PropertiesUtil;

/**
 * Every field is implicitly public, static and final. A String, int, char or byte field set from a
 * literal is a constant variable, so code that reads it keeps the compiled-in value and must be
 * recompiled after a change here. Reading such a field also does not trigger the PropertiesUtil
 * lookups.
 */
public interface GWConstant {
	/**
	 *终端转渠道，模拟终端处理定义
	 */
	public static final String C_MSG_TXFNCO                  	="Txfnco";
	
	/**
	 * 从终端通知渠道是否需要对密码解密
	 */
	public static final String C_TXFNCO_Need2TranslatePIN       =PropertiesUtil.getString("txfnco_need2TranslatePIN","0");//0,不需要翻译密码，1需要翻译密码
	public static final String C_USERCHANNEL_Need2TranslatePIN  =PropertiesUtil.getString("UserChannel_Need2TranslatePIN","");//针对特定渠道，不需要翻译密码	
	public static final String USERCHANNEL_PinIncludePan        =PropertiesUtil.getString("UserChannel_PinIncludePan","");//针对特定渠道, 在PIN解密时,需要考虑卡号将卡号一起进行异或运算
	
	
	public static final String C_MSG_USERCHANNEL			  	="uchannel";
	/**
	 * The default "052" pairs with TranName_OperateMAC_SC's "60" only through the note on that
	 * field. The two keys are read separately, so setting one property leaves the other at its own
	 * value or default.
	 */
	public static final String Txcode_OperateMAC               	=PropertiesUtil.getString("Txcode_OperateMAC","052");
	public static final String Intype_VirtualTermid            	=PropertiesUtil.getString("Intype_VirtualTermid",""); //生产虚拟渠道号
	/**
	 * 终端和渠道在MAC计算和校验时的交易码映射
	 */
	public static final String TE_Termid                  	 =PropertiesUtil.getString("TE_Termid","Termid");//机具SN
	public static final String TE_Macplaintext               =PropertiesUtil.getString("TE_Macplaintext","Macplaintext");//MAC明文
	public static final String TE_Mac                        =PropertiesUtil.getString("TE_Mac","Mac");//MAC密文
	
	public static final String TranName_OperateMAC_SC         	 =PropertiesUtil.getString("TranName_OperateMAC_SC","60");//Txcode 052 --->  TranName60  (SingleC MAC计算校验)
	/**
	 * MAC校验失败
	 */
	public static final String ReturnCode_Fail_OperateMAC_TERM   =PropertiesUtil.getString("ReturnCode_Fail_OperateMAC_TERM","8144");//MAC校验失败
	public static final String ReturnCode_Succ_OperateMAC_TERM   =PropertiesUtil.getString("ReturnCode_Succ_OperateMAC_TERM","0000");//正确
	/**
	 * 交易类型, 发送给SingleC时需要这种
	 */
	public static final String TxcodeIntype_PinIncludePan      	   =PropertiesUtil.getString("TxcodeIntype_PinIncludePan");//PIN需要卡号参与运算，用于发送给SingleC的Intype
	public static final String TxcodeIntype_NeedTranslatePIN	   = PropertiesUtil.getString("TxcodeIntype_NeedTranslatePIN");//需要翻译密码的交易
	public static final String TxcodeIntype_NeedReturnTheSameSelfarea =PropertiesUtil.getString("TxcodeIntype_NeedReturnTheSameSelfarea");//返回与输入相同的消息
	/**
	 * SingleC接口定义，认为的参数含义
	 */
	public static final String Txcode_FetchWorkKey               =PropertiesUtil.getString("Txcode_FetchWorkKey","051");//Txcode 051 --> TranName20 (SingleC密钥同步)
	public static final String TranName_FetchWorkKey_SC          =PropertiesUtil.getString("TranName_FetchWorkKey_SC","20");
	public static final String TranName_TranslatePIN_SC          =PropertiesUtil.getString("TranName_TranslatePIN_SC","30");//TranName30  (SingleC PIN加解密)
	/**
	 * The SingleC success code defaults to two characters, "00", while the terminal-side success
	 * codes default to four characters, "0000". A reply code must be checked against the constant
	 * for its own side.
	 */
	public static final String ReturnCode_Succ_SC                =PropertiesUtil.getString("ReturnCode_Succ_SC","00");
	public static final String Termid_TranslatePIN_SUFFIX        =PropertiesUtil.getString("Termid_TranslatePIN_SUFFIX","682013");
	public static final String ReturnCode_Succ_FetchWorkKey_TERM =PropertiesUtil.getString("ReturnCode_Succ_FetchWorkKey_TERM","0000");//密钥同步返回成功
	public static final String ReturnCode_Fail_FetchWorkKey_TERM =PropertiesUtil.getString("ReturnCode_Fail_FetchWorkKey_TERM","8144");//密钥同步返回失败
	public static final String ReturnCode_Fail_TranslatePIN_TERM =PropertiesUtil.getString("ReturnCode_Fail_TranslatePIN_TERM","4194");//PIN翻译返回失败
	public static final String TE_Keytype                 	 =PropertiesUtil.getString("TE_Keytype","Keytype");//主密钥类型
	public static final String TE_Insid                 	 =PropertiesUtil.getString("TE_Insid","Insid");//使用方
	public static final String TE_Transdate                     =PropertiesUtil.getString("TE_Transdate","Transdate");//机具时间:日期
	public static final String TE_Transtime                     =PropertiesUtil.getString("TE_Transtime","Transtime");//机具时间:时间
	
	public static final String TE_Workkey                     =PropertiesUtil.getString("TE_Workkey","Workkey");//工作密钥，对应Workkey
	public static final String TE_WorkkeyCV                   =PropertiesUtil.getString("TE_WorkkeyCV","WorkkeyCV");//工作密钥校验值，对应WorkkeyCV
	public static final String TE_Retcode                     =PropertiesUtil.getString("TE_Retcode","Retcode");//返回码
	public static final String TE_Intype                      =PropertiesUtil.getString("TE_Intype","Intype");//交易类型
	public static final String TE_Password                    =PropertiesUtil.getString("TE_Password","Password");//密码
	public static final String TE_Selfarea                      =PropertiesUtil.getString("TE_Selfarea","Selfarea");
	public static final String TE_Memo                      	 =PropertiesUtil.getString("TE_Memo","Memo");//MEMO
	public static final String TE_Cardno                      =PropertiesUtil.getString("TE_Cardno","Cardno");//卡号
	
	/**
	 * The default URL applies only when TestActionURL is not configured; the value is taken whole
	 * as a String.
	 */
	public static final String C_TESTACTIONURL				= PropertiesUtil.getString("TestActionURL","http://203.0.113.10:8080/httpAdapter.do");
	public static final String SERVICE_TRAN_PORT        	= "ServiceTranPort";
	public static final String SERVICE_FLOW_PORT        	= "ServiceFlowPort";
	public static final String HTTPCONN_TIMEOUT				= "http_timeout";
	
	public static final String C_MSGHANDLER_DEFAULT 	= "default";
	public static final String C_MSGPADDING_ALIGN_R 	= "right";
	public static final String C_MSGPADDING_ALIGN_L 	= "left";
	/**
	 * The padding character is held as a one-character String rather than a char.
	 */
	public static final String C_MSGPADDING_CHAR		= "0";
	/**
	 * getInt defaults of 60000 and 300000 equal one and five minutes when read as milliseconds,
	 * which matches the notes. The payment timeout and the status query interval share a default
	 * but read separate keys.
	 */
	public static final int    C_PAYMENT_TIMEOUT     	= PropertiesUtil.getInt("PaymentTimeout",60000); //默认1分钟
	public static final int	   C_STATUSQUERY_INTERVAL	= PropertiesUtil.getInt("StatusQueryInterval",60000); //默认1分钟
	public static final int    C_GWCLIENT_TIMEOUT		= PropertiesUtil.getInt("GWClientTimeout",300000);//默认5分钟
	/**
	 * StatusQueryULCount and ExceptionRoundRobin are counts, not durations, and default to 10 and
	 * 100.
	 */
	public static final int	   C_STATUSQUERY_ULCOUNT	= PropertiesUtil.getInt("StatusQueryULCount",10); //默认10次
	public static final int	   C_ROUNDROBIN_COUNT		= PropertiesUtil.getInt("ExceptionRoundRobin",100);  //网关支付时，异常情况下应该尝试轮询的次数
	/**
	 * Like the other one-argument getString calls, this has no fallback of its own.
	 */
	public static final String C_DAYWINDOWTIME			= PropertiesUtil.getString("DayWindowTime");  //授信窗口期
	/**
	 * These are char constants, so a test against them compares one char value, not a String.
	 */
	public static final char   PACKET_HEADER_FLOW   	= '!';	
	public static final char   PACKET_HEADER_TRAN   	= '#';	
	public static final String C_ERRMSG_REPLACECHAR 	= "@"; 
    /**
     * Terminal types are one-letter Strings. "M" here is the same text as CHANNEL_MC, so a value
     * from one group also equals the other group's constant if the two are mixed.
     */
    public static final String   TERMINAL_TYPE_WEB  	= "W";
    public static final String   TERMINAL_TYPE_POS  	= "T";
    public static final String   TERMINAL_TYPE_PDA  	= "P";
    public static final String   TERMINAL_TYPE_WAP  	= "M";
    public static final String   TERMINAL_TYPE_BIG  	= "B";
    public static final String 	 ACTION_EXEC_SRV		= "server";
    public static final String   ACTION_EXEC_CLI  		= "client";
    public static final String 	 CHANNEL_MC				= "M";
    public static final String   CHANNEL_GW  			= "G";
    public static final String	 DATATYPE_INT			= "int";
    public static final String   DATATYPE_DEC   		= "decimal";
    public static final String 	 DATATYPE_STR  			= "string";
    public static final String   DATATYPE_DATE   		= "date";
    public static final String   DATATYPE_TIME  		= "time";
    public static final String 	 DATALEN_VAR			= "var";
    public static final String   DATALEN_FIX   			= "fix";    
    public static final String 	 CTRL_CANCEL			= "cancel";
    public static final String   CTRL_CAPTION   		= "caption";
    public static final String 	 CTRL_EDIT				= "edit";
    public static final String   CTRL_EXIT   			= "exit";
    public static final String 	 CTRL_PRINT				= "print";
    public static final String   CTRL_SELECT   			= "select";
    public static final String 	 CTRL_SUBMIT			= "submit";
    public static final String   CTRL_TEXT   			= "text";
    public static final String 	 EVENT_ONLOAD			= "onLoad";
    public static final String   EVENT_ONUNLOAD			= "onUnLoad";
    public static final String	 EVENT_ONSUBMIT			= "onSubmit";
    public static final String	 EVENT_ONCANCEL			= "onCancel";
    public static final String   ACTION_TYPE_ASYN   	= "asyn";
    public static final String   ACTION_TYPE_SYNC   	= "sync";
    public static final String 	 NODE_STARTSTATE		= "start";
    public static final String	 NODE_ENDSTATE			= "end";
    public static final String   NODE_ERRORSTATE  		= "error";
    public static final String 	 TASKMSG_TRANTYPE_REQ	= "req";
    public static final String	 TASKMSG_TRANTYPE_RSP	= "rsp";
    //增加EPOS终端配置字段/项目的到GWConstant常量中
    public static final String  TASKMSG_FIELD_ESI          = PropertiesUtil.getString("eposfield_esi", "esi");
    public static final String  TASKMSG_FIELD_EPOSHEADER   = PropertiesUtil.getString("eposfield_eposheader", "eposheader");
    public static final String  TASKMSG_FIELD_TRANSTYPE    = PropertiesUtil.getString("eposfield_txcode_encrypt", "067");
    public static final String  TASKMSG_FIELD_MERCHANTID   = PropertiesUtil.getString("eposfield_merchantId","gwdecrypt");
    public static final String  TASKMSG_FIELD_INMERCHANTID = PropertiesUtil.getString("eposfield_InMerchantId", "999999");
    public static final String  TASKMSG_FIELD_VTERMID      = PropertiesUtil.getString("eposfield_vterm", "88888888");
    //增加EPOS报文字段
    public static final String  TASKMSG_FIELD_TERMID       = PropertiesUtil.getString("eposfield_termid", "pinId");  //终端号字段，默认取pinId
    public static final String  TASKMSG_FIELD_TRK2         = PropertiesUtil.getString("eposfield_Trk2", "Trk2");
    public static final String  TASKMSG_FIELD_TRK3         = PropertiesUtil.getString("eposfield_Trk3", "Trk3");
    public static final String  TASKMSG_FIELD_PWD          = PropertiesUtil.getString("eposfield_pwd", "Password");
    public static final String  TASKMSG_FIELD_PRIVDATA     = PropertiesUtil.getString("eposfield_privdata", "PrivateData");
    //增加EPOS终端返回消息常量
    public static final String EPOSACTION_PWD              = PropertiesUtil.getString("eposact_pwd", "Password");
    public static final String EPOSACTION_TK2              = PropertiesUtil.getString("eposact_TK2", "Trk2");
    public static final String EPOSACTION_TK3              = PropertiesUtil.getString("eposact_TK3", "Trk3");
    public static final String EPOSRESULT_SUCC             = PropertiesUtil.getString("eposRetSucc", "0000");
    public static final String C_LITE_MSGDEFINE_M			= PropertiesUtil.getString("LiteMsgDefine_M", "mcmsg");
    public static final String C_LITE_MSGDEFINE_V			= PropertiesUtil.getString("LiteMsgDefine_V", "voicemsg");
    public static final String C_LITE_MSGDEFINE_T		 	= PropertiesUtil.getString("LiteMsgDefine_T", "termmsg");
    public static final String C_TERMTYPE_VOICE       		= PropertiesUtil.getString("termtype_voice","v");
    public static final String C_TX_VOICEREQPWD             = PropertiesUtil.getString("TxVoiceReqPwd","001");
    public static final String C_TX_VOICERSPRET             = PropertiesUtil.getString("TxVoiceRspRet","002");
    public static final String C_MSG_CFG_VRESPCODE          = PropertiesUtil.getString("VoiceRetcode", "Retcode");
    public static final String C_MSG_CFG_VCARDNO            = PropertiesUtil.getString("VoiceRetCardno", "Cardno");
    public static final String C_MSG_CFG_VPASSWORD          = PropertiesUtil.getString("VoiceRetPassword", "Password");
    public static final String C_MSG_CFG_VPAYRESULT         = PropertiesUtil.getString("VoiceRetPayResult", "Result");
    public static final String C_VOICE_SUCC           		= PropertiesUtil.getString("VoiceReturnSucc", "0000");   
    public static final String DTD_FIELD_BOOLEAN_Y   		= "Y";
    public static final String DTD_FIELD_BOOLEAN_N   		= "N";
    /**
     * A literal, unlike the configurable success codes near it that also default to "0000". It
     * keeps that value whatever the properties say.
     */
    public static final String  FLOW_RESULT_SUCC 	= "0000";//流程成功
    /**
     * getStringArray fills each of these arrays once. final fixes only the reference, so all
     * callers share one array, and a write to any element is seen everywhere. How a missing key
     * turns into an array is up to PropertiesUtil.
     */
    public static final String[]  C_MCTRAN_SUCC    = PropertiesUtil.getStringArray("MCReturnSucc");
    public static final String[]  C_GATEWAY_SUCC    = PropertiesUtil.getStringArray("GWReturnSucc");
    public static final String[]  C_GATEWARE_SUCC    = PropertiesUtil.getStringArray("GatewareSucc");
    public static final String[]  C_MCCD_TIMEOUT    = PropertiesUtil.getStringArray("MCCdTimeout");
    public static final String  C_TERMCODE_SUCC    = PropertiesUtil.getString("TermReturnSucc", "0000");
    /**
     * No fallback is given, so a missing TermReturnSMsg yields whatever PropertiesUtil returns for
     * an absent key.
     */
    public static final String  C_TERMMESS_SUCC      =  PropertiesUtil.getString("TermReturnSMsg");
    
    /**
     * 当前省地市支持配置
     */
    public static final String[]  C_PROVCITY     =  PropertiesUtil.getStringArray("PROVCITY");
    /**
     * PROVCITY and PROVCITYEX are read as two independent arrays from their own keys.
     */
    public static final String[]  C_PROVCITYEX     =  PropertiesUtil.getStringArray("PROVCITYEX");
    
    /**
     * C_TXCODE, C_MSG_TXCODE and C_CONSOLE_REFRESH all hold "txcode", and C_MSG_CFG_TXCODE
     * defaults to it. These names are equal by value even though they serve different groups.
     */
    public static final String 	 C_TXCODE				= "txcode";
    public static final String   C_MERCHANTID   		= "merchantId";
    public static final String 	 C_REQDATA				= "requestData";
    public static final String   C_SESSDATA   			= "sessionData";
    public static final String   C_RESPDATA   			= "responseData";
    public static final String   C_CTXDATA   			= "contextData";
    public static final String   C_RSTDATA   			= "resultData";
    public static final String	 C_LOGGER				= "logger";
    /**
     * Node kinds use 0 to 4, and view events reuse the same 0 to 4. An int alone does not say
     * which set it belongs to, so the reader must know the context it came from.
     */
    public static final int      C_DBNODE_START			= 0;
    public static final int      C_DBNODE_TASK			= 1;
    public static final int      C_DBNODE_DECISION		= 2;
    public static final int      C_DBNODE_END			= 3;
    public static final int      C_DBNODE_ERROR			= 4;
    public static final int      C_DBVIEWEVENT_SUBMIT	= 0;
    public static final int      C_DBVIEWEVENT_CANCEL 	= 1;
    public static final int      C_DBVIEWEVENT_ONLOAD 	= 2;
    public static final int      C_DBVIEWEVENT_UNLOAD 	= 3;
    public static final int      C_DBVIEWEVENT_ERROR 	= 4;
    /**
     * True only when DEBUG_DATA is exactly "Y", which is also its default. The equals check is
     * case-sensitive, so "y" or "yes" turn it off. Because the value is computed, callers read the
     * field at run time rather than a compiled-in copy.
     */
    public static final boolean  C_DEBUG_DATA     	 	= PropertiesUtil.getString("DEBUG_DATA","Y").equals("Y");   
    public static final String   C_PGVERSION     	 	= PropertiesUtil.getString("pgVersion");
    
    /**
     * Neither payment-gateway URL has a fallback, so an unset key leaves whatever PropertiesUtil
     * returns for an absent key.
     */
    public static final String C_PGQRY_REQ_URL        	= PropertiesUtil.getString("pgQryRequestURL");
    public static final String C_PGPAY_REQ_URL        	= PropertiesUtil.getString("pgPayRequestURL");
    //支付网关的余额查询
    public static final String C_PGCHK_REQ_URL        	= PropertiesUtil.getString("pgChkRequestURL");
    public static final String C_PGDATA_RETURL       	= PropertiesUtil.getString("field_returnURL","ReturnURL");
    public static final String C_MCDATA_RETURL          = PropertiesUtil.getString("field_McReturnURL","ClientReturnURL");
    public static final String C_PGSUCCRETCODE         	= PropertiesUtil.getString("pgSuccRetunCode", "0000");
    public static final String C_ERRORVIEW         		= PropertiesUtil.getString("errorview", "common-error");
    public static final String C_INFOVIEW         		= PropertiesUtil.getString("infoview", "common-info");
    /**
     * Another shared array with the same ownership rule as the success-code arrays.
     */
    public static final String[] C_INFORETURNCODE  		= PropertiesUtil.getStringArray("MCInfoReturn");
    
    public static final String C_MSG_CFG_TXCODE 		= PropertiesUtil.getString("txcode", "txcode");
    public static final String C_MSG_CFG_DELIM			= PropertiesUtil.getString("delimeter", "delimeter");
    public static final String C_MSG_CFG_BODYLEN		= PropertiesUtil.getString("bodyLength", "bodyLength");
    /**
     * The configured name is upper-cased with the JVM default locale, so the default "SequenceNo"
     * becomes "SEQUENCENO". The same holds for RespCode, MsgExt and PayType, and callers must
     * compare against the upper-case form.
     */
    public static final String C_MSG_CFG_GWSEQNO		= PropertiesUtil.getString("SequenceNo", "SequenceNo").toUpperCase();
    public static final String C_MSG_CFG_GWRESPCODE     = PropertiesUtil.getString("GwRespCode", "RespCode").toUpperCase();
    public static final String C_MSG_CFG_GWRESPMSG     = PropertiesUtil.getString("GwMsgExt", "MsgExt").toUpperCase();
    /**
     * Unlike those upper-cased gateway names, the MC field names keep the case they are configured
     * with, such as "Retcode".
     */
    public static final String C_MSG_CFG_MCRESPCODE     = PropertiesUtil.getString("McRetcode", "Retcode");
    public static final String C_MSG_CFG_MCRESPMSG     = PropertiesUtil.getString("McRetMsg", "Selfarea");
    public static final String C_MSG_CFG_MCMERCHANTID 	= PropertiesUtil.getString("McMccode","Mccode");
    public static final String C_MSG_CFG_MCCARDNO       = PropertiesUtil.getString("McCardno","Cardno");
    public static final String C_MSG_CFG_MCPASSWORD     = PropertiesUtil.getString("McPassword","Password");
    public static final String C_MSG_CFG_MCBANKCODE     = PropertiesUtil.getString("McBankCode","Bncode");
    public static final String C_MSG_CFG_VIEWBANKNAME     = PropertiesUtil.getString("ViewBankName","BankName");
    public static final String C_MSG_CFG_GWBANKCODE		= PropertiesUtil.getString("GwBankCode", "BANKCODE");
    public static final String C_MSG_CFG_BANKCODELP		= PropertiesUtil.getString("BNCODEListPrefix", "BNCODE_");
    public static final String C_MSG_CFG_GWPAYTYPE		= PropertiesUtil.getString("PayType", "PayType").toUpperCase();
    /**
     * Local and remote pay types default to "0" and "1". Both are configurable, so they stay
     * distinct only while the properties keep them different.
     */
    public static final String C_PGPAYTYPE_LOCAL        = PropertiesUtil.getString("PGPayTypeLocal", "0");
    public static final String C_PGPAYTYPE_REMOTE       = PropertiesUtil.getString("PGPayTypeRemote", "1");
    /**
     * Transaction codes are kept as Strings so that leading zeros survive; as an int, "061" would
     * become 61.
     */
    public static final String C_TX_CUSTSERVICE			= PropertiesUtil.getString("TxCustService","011");
    public static final String C_TX_BALQUERY			= PropertiesUtil.getString("TxBalQuery","078");
    public static final String C_TX_ARRQUERY			= PropertiesUtil.getString("TxArrQuery","071");
    public static final String C_TX_CUSTRESQRY			= PropertiesUtil.getString("TxCustResQry","074");
    public static final String C_TX_PAYMENT				= PropertiesUtil.getString("TxPayment","061");
    public static final String C_TX_CDREVERSE			= PropertiesUtil.getString("TxReverse","062");
    //定义公共变量，表示冲正当笔订单 1000 撤消交易码
    public static final String C_TXFUNC_CANCEL   = PropertiesUtil.getString("TxfuncCancel","1000");
    
    //定义公共变量，表示调用第三方签约解约冲正
    public static final String C_TXFUNC_CANCELEX = PropertiesUtil.getString("TxfuncCancelEx","1001");
    // 定义公共变量，表示 撇消+冲正解约交易 
    public static final String C_TXFUNC_CDRVS = PropertiesUtil.getString("TxfuncCdRvs","0000");
    public static final String C_TXDUPLICATE            = PropertiesUtil.getString("MCTxDuplicate","8867");
    public static final String	C_GWRVS_TXCODE			= PropertiesUtil.getString("GwReverseTxcode", "006");
    public static final String	C_GWQRY_TXCODE			= PropertiesUtil.getString("GwQueryTxcode", "004");
    //无卡交易使用卡号
    public static final String C_DEFAULT_CARDNO			= PropertiesUtil.getString("DefaultCdCardNo","0000000000000000000");
    public static final String C_REPLACE_CARDNO			= PropertiesUtil.getString("CdReplaceCardNo","{CARDNO}");
    //============ePOS支付网关配置=============//
    //网关路由标识，不在填当前网关路由标识亦不进Payment逻辑 
    public static final String[] C_PGROUTES				= PropertiesUtil.getStringArray("PGRouteIds");
    //支付网关路由对应的商户编号
    public static final String[] C_PGROUTEORGCODES		= PropertiesUtil.getStringArray("PGRouteOrgCodes");
    public static final String	C_PGROUTE_EPOS			= PropertiesUtil.getString("PGRouteIdEPOS","wft");
    // 微信退款
    public static final String	C_PGROUTE_EPOSCK		= PropertiesUtil.getString("PGRouteIdEPOSCK","wft_check");
    // 微信退款交易类型
    public static final String C_PGROUTE_EPOS_INTYPE	= PropertiesUtil.getString("PGRouteIdEPOSInType","08");
    public static final String C_OUTDATA              	= "OUT_DATA";
    public static final String C_MSG_TXCODE     		= "txcode";
    public static final String C_MSG_VER         		= "ver";
    public static final String C_MSG_TERM         	    = "term";
    public static final String C_MSG_TERMTYPE           = "termtype";
    public static final String C_MSG_SESSIONID   		= "sid";
    public static final String C_MSG_CHANNEL     		= "channel";
    public static final String C_MSG_MERCHANTID			= "merchantId";
    public static final String C_MSG_SPONSORREMARK		= "srmk";
    /**
     * 增加腾讯通用字段定义
     */
    public static final String USERCHANNEL_TENPAY  = "tenpay";
    public static final String GW_ROUTEID_TENPAY   = "tenpay";
    
    public static final String C_MSG_TRANTYPE			= "type";
    public static final String C_MSG_NODE				= "node";
    public static final String C_MSG_VIEW         		= "view";
    public static final String C_MSG_EVENT           	= "event";
    public static final String C_MSG_RETCODE         	= "retcode";
    public static final String C_MSG_RETMSG				= "retmsg";
    public static final String C_MSG_ISRETURN			= "isreturn";
    public static final String C_MSG_ISASYN				= "isasyn";
    public static final String C_MSG_DATAPREFIX   		= "data_";
    /**
     * Typed Object and set by a method call, so it is not a compile-time constant, and reading it
     * initializes the interface. The value returned is a String literal, so equals with any String
     * of the same characters is true.
     */
    public static final Object C_CTX_DECISIONTRANSITION = createCtxDecisionTransition();
    public static final String C_CONSOLE_REFRESH  		= "txcode";
    public static final String C_CONSOLE_TXCODE   		= "logic";
    public static final String C_PGDATA_SEQNO			= "SequenceNo";
    
    public static final String C_PGPAYMSG_FIELD			= PropertiesUtil.getString("PayMsg", "PayMsg");
    public static final String C_PGPAYURL_FIELD			= PropertiesUtil.getString("PayURL", "PayURL");
    /**
     * Message type, field part, direction and journal type all use "0" and "1". The same text
     * means different things in each group; for example, TERM is "0" and MAIN is "1" here, while
     * HEAD is "0" and BODY is "1".
     */
    public static final String C_DB_MSGTYPE_MAIN		= "1";
    public static final String C_DB_MSGTYPE_TERM		= "0";
    public static final String C_DB_MSGFIELD_HEAD		= "0";
    public static final String C_DB_MSGFIELD_BODY		= "1";
    public static final String C_DB_MSGFIELD_DIR_REQ	= "0";
    public static final String C_DB_MSGFIELD_DIR_RSP	= "1";
    public static final String C_DB_JOURNALTYPE_GW      = "0";
    public static final String C_DB_JOURNALTYPE_PG      = "1";

    //交易状态返回汇总
    public static final String C_PREFIX_TRANSTATUS_SUCC            = "0";//SucceedStatus
	/**
	 * Status prefixes are one-character Strings from "0" to "6", and each value in this group
	 * differs from the others.
	 */
	public static final String C_PREFIX_TRANSTATUS_FAIL            = "1";//FailStatus
	public static final String C_PREFIX_TRANSTATUS_RVSFAIL         = "2";//ReverseFail
	public static final String C_PREFIX_TRANSTATUS_RVSTIMEOUT      = "3";//ReverseTimeout
	public static final String C_PREFIX_TRANSTATUS_NORVS           = "4";//NoReverse
	public static final String C_PREFIX_TRANSTATUS_UNKNOWN         = "5";//UnknownStatus
	public static final String C_PREFIX_TRANSTATUS_QUERY           = "6";//AQueryStatus

    
    //定义两个状态：一个000成功,另一个102失败
    public static final String C_DB_JOURNAL_TRANSTATUS_SUCC            = "000";
    public static final String C_DB_JOURNAL_TRANSTATUS_SUCCEX          = "401"; //状态变更为支付成功后不扣款
    public static final String C_DB_JOURNAL_TRANSTATUS_FAIL            = "102";
    /**
     * Every journal status whose name ends in ING, WAIT or QUERY starts with "5", and no other
     * journal status here does. A new in-progress code that keeps this split lets a leading "5"
     * still mark the in-progress set.
     */
    public static final String C_DB_JOURNAL_TRANSTATUS_WAIT            = "503";
    public static final String C_DB_JOURNAL_TRANSTATUS_QUERY           = "504";
    //冲正逻辑
    public static final String C_DB_JOURNAL_TRANSTATUS_RVSING	       = "505";//支付冲正中
    public static final String C_DB_JOURNAL_TRANSTATUS_RVSOK	       = "206";//支付冲正成功
    public static final String C_DB_JOURNAL_TRANSTATUS_RVSFAIL	       = "207";//支付冲正失败
    public static final String C_DB_JOURNAL_TRANSTATUS_NORVS	       = "208";//未支付，不冲正
    public static final String C_DB_JOURNAL_TRANSTATUS_PAYRVSING	   = "509";//支付不成功,撤消
    public static final String C_DB_JOURNAL_TRANSTATUS_PAYRVSOK	       = "610";//支付正确，但扣款不成功,冲正支付
    public static final String C_DB_JOURNAL_TRANSTATUS_PAYRSVFAIL	   = "611";//支付正确，但扣款不成功,冲正支付失败
    public static final String C_DB_JOURNAL_TRANSTATUS_NOPAYRVS 	   = "612";//币别不符，不冲支付，冲账，改状态为102
    public static final String C_DB_JOURNAL_TRANSTATUS_CDEBTING	       = "513";//扣账中   
    public static final String C_DB_JOURNAL_TRANSTATUS_ONLYTORVSING    = "514";//仅余币
    public static final String C_DB_JOURNAL_TRANSTATUS_ONLYTORVSOK     = "315";//仅余币
    public static final String C_DB_JOURNAL_TRANSTATUS_ONLYTORVSFAIL     = "316";//余币与交易退款同时产生仅走余币
    public static final String C_DB_JOURNAL_TRANSTATUS_TORVSING	       = "517";//产生还款-支付成功后失败自动冲正中
    public static final String C_DB_JOURNAL_TRANSTATUS_TORVSOK	       = "318";//产生还款-支付成功后失败自动冲正成功
    public static final String C_DB_JOURNAL_TRANSTATUS_TORVSFAIL	   = "319";//产生还款-支付成功后失败自动冲正失败
    public static final String C_DB_JOURNAL_TRANSTATUS_TORVSINTR	   = "320";//产生还款-支付成功后失败自动冲正人工干预
    public static final String C_DB_JOURNAL_TRANSTATUS_TOCDRVSING      = "521";//产生还款-返回SUCCAUTH后撤消/冲正中
    public static final String C_DB_JOURNAL_TRANSTATUS_TOCDRVSOK	   = "322";//产生还款-返回SUCCAUTH后撤消/冲正成功
    public static final String C_DB_JOURNAL_TRANSTATUS_TOCDRVSFAIL	   = "323";//产生还款-返回SUCCAUTH后撤消/冲正失败
    public static final String C_DB_JOURNAL_TRANSTATUS_TOCDRVSINTR 	   = "324";//产生还款-返回SUCCAUTH后撤消/冲正人工干预
    /**
     * EXTOCDRVSING is "520", but its OK, FAIL and INTR follow-ups are "330" to "332". In the
     * TORVS, TOCDRVS and EXTORVS groups, the final codes run on from the in-progress number, for
     * example "517" then "318", "319" and "320". Read each literal rather than infer it from a
     * pattern; this constant and EXTORVSING also share the same note and differ only by name.
     */
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSING    = "520";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正中
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSOK	   = "330";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正成功
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSFAIL   = "331";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正失败
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTOCDRVSINTR   = "332";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正人工干预
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTORVSING      = "525";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正中
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTORVSOK       = "326";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正成功
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTORVSFAIL     = "327";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正失败
    public static final String C_DB_JOURNAL_TRANSTATUS_EXTORVSINTR     = "328";//产生还款-返回SUCCAUTH失败成功后外部撤消/冲正人工干预
    public static final String C_DB_JOURNAL_TRANSTATUS_EXNORVS    	   = "333";//产生还款-返回SUCCAUTH失败成功后外部不冲正
    /**
     * The defaults "000", "503" and "102" are the same text as the journal SUCC, WAIT and FAIL
     * codes above, but only these three read properties. If StatusRetPaySucc, StatusRetPayWait or
     * StatusRetPayFail is set to anything else, query results no longer equal the journal codes.
     */
    public static final String C_STATUSQUERY_RET_PAYSUCC  		 	   = PropertiesUtil.getString("StatusRetPaySucc","000");
    public static final String C_STATUSQUERY_RET_PAYWAIT  			   = PropertiesUtil.getString("StatusRetPayWait","503");
    public static final String C_STATUSQUERY_RET_PAYFAIL  	           = PropertiesUtil.getString("StatusRetPayFail","102");
    /**
     * The default "EGW022" differs in form from the three-digit status codes, so it never equals
     * any journal status literal in this interface.
     */
    public static final String C_STATUSQUERY_RET_UNKNOWN               = PropertiesUtil.getString("StatusRetUnknown","EGW022");
    /**
     * Journal extension types run from "0" to "4" as one-character Strings.
     */
    public static final String C_DB_JOURNALEX_TYPE_REVERSE 			   = "0";
    public static final String C_DB_JOURNALEX_TYPE_QUERY   			   = "1";
    public static final String C_DB_JOURNALEX_TYPE_RETURN  			   = "2";
    public static final String C_DB_JOURNALEX_TYPE_CANCEL  			   = "3";
    public static final String C_DB_JOURNALEX_TYPE_CDRVS               = "4";
    /**
     * The cancel-debt, withdraw and card-reverse result groups all use 0 for fail, 1 for success
     * and 2 for unknown. The card-reverse group declares UNKNOWN before SUCC, but its values match
     * the other two groups.
     */
    public static final int C_RET_CANCELDEBT_FAIL = 0;
    public static final int C_RET_CANCELDEBT_SUCC = 1;
    public static final int C_RET_CANCELDEBT_UNKNOWN = 2;
    public static final int C_RET_WITHDRAW_FAIL 	= 0;
    public static final int C_RET_WITHDRAW_SUCC 	= 1;
    public static final int C_RET_WITHDRAW_UNKNOWN 	= 2;
    public static final int C_RET_CDREVERSE_FAIL 	= 0;
    public static final int C_RET_CDREVERSE_UNKNOWN = 2;
    public static final int C_RET_CDREVERSE_SUCC 	= 1;
    /**
     * Reverse types are mixed-case Strings, so a comparison against them is case-sensitive.
     */
    public static final String C_CDREVERSE_TYPE_NORVS 		= "NoRvs";//没有冲正
	public static final String C_CDREVERSE_TYPE_PAYRVS 		= "PayRvs";//支付成功冲正成功
	public static final String C_CDREVERSE_TYPE_PAYRVSFIRST = "PayRvsFirst";//支付交易优先走失败路径
	public static final String C_CDREVERSE_TYPE_CDRVSFIRST  = "CdRvsFirst";//扣账交易优先走失败路径
    public static final String C_GATEWARE_RETCODE			= PropertiesUtil.getString("GatewareRetCode","GatewareRetCode");
    public static final String C_GATEWARE_RETMSG	        = PropertiesUtil.getString("GatewareRetMsg","GatewareRetMsg");
	public static final String C_GATEWARE_RRINTMSG			= PropertiesUtil.getString("GatewarePrintMsg","PrintMsg");
	public static final String C_CRLF_REPLACE				= PropertiesUtil.getString("CRLFReplaceChar","^");
	/**
	 * A shared array read once, with the same ownership rule as the other String arrays.
	 */
	public static final String[] C_CHAR_REMOVE				= PropertiesUtil.getStringArray("NeedRemoveChar");
	//增加网关透传24H返回码
	public static final String C_RESPCODE_PAYRET_CDTO_SUCC = "T334";
	public static final String C_RESPCODE_PAYRET_CDTO_FAIL = "T335";

	
    /**
     * 终端版本自动更新标识
     */
    public static final byte   CLIENT_UPDATE_DICT			= 0x64;
    public static final byte   CLIENT_UPDATE_VIEW			= 0x76;
    public static final byte   CLIENT_UPDATE_MENU			= 0x6D;
    public static final byte   CLIENT_UPDATE_ALL			= 0x61;
    /**
     * The one-letter String flags mirror the byte flags above by name suffix (DICT, VIEW, MENU,
     * ALL). Compare the Strings with equals and the bytes with ==.
     */
    public static final String CLIENT_UPDATE_INS_DICT		= "d";
    public static final String CLIENT_UPDATE_INS_VIEW		= "v";
    public static final String CLIENT_UPDATE_INS_MENU		= "m";
    public static final String CLIENT_UPDATE_INS_ALL		= "a";

    /**
     * A static interface method, implicitly public, which needs Java 8 or later. It is called once
     * during interface initialization to set C_CTX_DECISIONTRANSITION, and a field declared
     * earlier may call a method declared later.
     */
    static Object createCtxDecisionTransition()
	{
		return "decisition_transition";
	}
    /**
     * Declared after the method but set from a literal, so it is a constant variable like the
     * other literal fields, and its position has no effect on its value.
     */
    public static final String C_CONSOLE_UPDATE  		= "update";

}
