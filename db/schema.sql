-- PostgreSQL schema of the gateway (idempotent):
--   psql -h 127.0.0.1 -U postgres -d test -f db/schema.sql
-- Names are unquoted, as in the code's SQL, so PostgreSQL folds both to lower case.

-- Journal: columns in the field order of gateware/db/T_JournalInfo.java (rows are read by position).
-- Amounts are numeric and NOT NULL: the Result constructors parse them with Double.parseDouble.
DROP TABLE IF EXISTS T_JournalInfo;
CREATE TABLE T_JournalInfo (
	JournalId         varchar(40)   NOT NULL PRIMARY KEY,
	JournalType       varchar(2)    NOT NULL DEFAULT '',
	SequenceNo        varchar(40)   NOT NULL DEFAULT '',
	TerminalId        varchar(32)   NOT NULL DEFAULT '',
	TerminalIP        varchar(40)   NOT NULL DEFAULT '',
	GwMerchantId      varchar(32)   NOT NULL DEFAULT '',
	InMerchantId      varchar(32)   NOT NULL DEFAULT '',
	InType            varchar(8)    NOT NULL DEFAULT '',
	Channel           varchar(8)    NOT NULL DEFAULT '',
	PayType           varchar(8)    NOT NULL DEFAULT '',
	RouteId           varchar(32)   NOT NULL DEFAULT '',
	OrderNo           varchar(64)   NOT NULL DEFAULT '',
	ExOrderNo         varchar(64)   NOT NULL DEFAULT '',
	TransType         varchar(8)    NOT NULL DEFAULT '',
	TransDateTime     varchar(17)   NOT NULL DEFAULT '',   -- yyyyMMddHHmmss
	BusinessCode      varchar(64)   NOT NULL DEFAULT '',
	CustNo            varchar(64)   NOT NULL DEFAULT '',
	CardNo            varchar(40)   NOT NULL DEFAULT '',
	Amount            numeric(16,2) NOT NULL DEFAULT 0,
	Currency          varchar(8)    NOT NULL DEFAULT '',
	OrderRemark       varchar(512)  NOT NULL DEFAULT '',
	TransStatus       varchar(8)    NOT NULL DEFAULT '',
	BankCode          varchar(32)   NOT NULL DEFAULT '',
	UnionPaySeqNo     varchar(64)   NOT NULL DEFAULT '',
	IssueNo           varchar(32)   NOT NULL DEFAULT '',
	SettleDateTime    varchar(17)   NOT NULL DEFAULT '',
	SettlementAmount  numeric(16,2) NOT NULL DEFAULT 0,
	ExchangeRate      numeric(16,6) NOT NULL DEFAULT 0,
	CommissionCharge  numeric(16,2) NOT NULL DEFAULT 0,
	ClearingAccount   varchar(64)   NOT NULL DEFAULT '',
	AuthorizationCode varchar(32)   NOT NULL DEFAULT '',
	CreditValidPeriod varchar(8)    NOT NULL DEFAULT '',
	InvoiceNo         varchar(64)   NOT NULL DEFAULT '',
	MerchantName      varchar(128)  NOT NULL DEFAULT '',
	MerchantCode      varchar(64)   NOT NULL DEFAULT '',
	PrivateData       varchar(1024) NOT NULL DEFAULT '',
	RespCode          varchar(16)   NOT NULL DEFAULT '',
	RespMsg           varchar(512)  NOT NULL DEFAULT '',
	ReturnURL         varchar(512)  NOT NULL DEFAULT '',
	McTransDateTime   varchar(17)   NOT NULL DEFAULT '',
	LogicTxCode       varchar(16)   NOT NULL DEFAULT '',
	RequestMemo       varchar(2048) NOT NULL DEFAULT '',
	Remark            varchar(512)  NOT NULL DEFAULT ''
);
CREATE INDEX T_JournalInfo_SeqNo ON T_JournalInfo (SequenceNo);

-- Journal follow-up records (cancel debt, reverse, withdraw). Column 0 is a surrogate id:
-- T_JournalExInfo(Result) reads its fields from position 1 on; the object's key is
-- (JournalId, TransType, TransDateTime).
DROP TABLE IF EXISTS T_JournalExInfo;
CREATE TABLE T_JournalExInfo (
	ExId               serial        PRIMARY KEY,
	JournalId          varchar(40)   NOT NULL,
	TransType          varchar(8)    NOT NULL DEFAULT '',
	TransDateTime      varchar(17)   NOT NULL DEFAULT '',
	TransAmount        numeric(16,2) NOT NULL DEFAULT 0,
	Currency           varchar(8)    NOT NULL DEFAULT '',
	IssueNo            varchar(32)   NOT NULL DEFAULT '',
	SettlementAmount   numeric(16,2) NOT NULL DEFAULT 0,
	SettlementDateTime varchar(17)   NOT NULL DEFAULT '',
	RespCode           varchar(16)   NOT NULL DEFAULT '',
	RespMsg            varchar(512)  NOT NULL DEFAULT '',
	Remark             varchar(512)  NOT NULL DEFAULT ''
);
CREATE INDEX T_JournalExInfo_Key ON T_JournalExInfo (JournalId, TransType, TransDateTime);

-- Code tables read by DataQueryAction (JNDI JDBC_JNDI2). City codes end in 00, a province's own
-- entry in 0000; CTYPVCCOD is the province's code.
DROP TABLE IF EXISTS SYCTYDTAP_VIEW;
CREATE TABLE SYCTYDTAP_VIEW (
	CTYCTYCOD varchar(6)  NOT NULL,
	CTYCTYNAM varchar(60) NOT NULL,
	CTYPVCCOD varchar(6)  NOT NULL
);
INSERT INTO SYCTYDTAP_VIEW VALUES
	('440000', '广东省', '440000'),
	('440100', '广州市', '440000'),
	('440300', '深圳市', '440000'),
	('440305', '南山区', '440000'),
	('110000', '北京市', '110000'),
	('110100', '北京市市辖区', '110000');

-- Bank branches: BRDBNKNBR bank key (names from ebsp.properties BANK_nn), BRDBRDREL the superior
-- branch (equal to BRDBRDNBR for a top branch).
DROP TABLE IF EXISTS SYBRDDTAP_VIEW;
CREATE TABLE SYBRDDTAP_VIEW (
	BRDBRDNBR varchar(12)  NOT NULL,
	BRDWHLNAM varchar(120) NOT NULL,
	BRDBNKNBR varchar(8)   NOT NULL,
	BRDCTYCOD varchar(6)   NOT NULL,
	BRDBRDREL varchar(12)  NOT NULL
);
INSERT INTO SYBRDDTAP_VIEW VALUES
	('102440100001', '第一银行广州分行',     '102', '440100', '102440100001'),
	('102440100002', '第一银行广州天河支行', '102', '440100', '102440100001'),
	('103440100001', '第二银行广州分行',     '103', '440100', '103440100001'),
	('102440300001', '第一银行深圳分行',     '102', '440300', '102440300001');

-- Configuration tables read by gateware/config/DBConfigLoader.java (columns from its SQL).
DROP TABLE IF EXISTS T_TermMsgOption;
CREATE TABLE T_TermMsgOption (
	TxCodes    varchar(64)  NOT NULL,   -- "default" row: fallback handler, parser and MC host
	MsgHandler varchar(200),
	MsgParser  varchar(200),
	HostAddr   varchar(64),
	HostPort   varchar(8),
	Timeout    varchar(10)
);

DROP TABLE IF EXISTS T_MCMessageOption;
CREATE TABLE T_MCMessageOption (
	MsgParser    varchar(200),
	PaddingAlign varchar(8),
	PaddingChar  varchar(4)
);

DROP TABLE IF EXISTS T_MsgField;
CREATE TABLE T_MsgField (
	FieldName    varchar(64) NOT NULL,
	FieldFlag    varchar(4)  NOT NULL,
	Direction    varchar(4)  NOT NULL,
	MsgType      varchar(4)  NOT NULL,
	MsgCode      varchar(16) NOT NULL,
	Sequence     int         NOT NULL DEFAULT 0,
	Length       int         NOT NULL DEFAULT 0,
	DefaultValue varchar(200),
	VarType      varchar(8),
	VarLen       int         NOT NULL DEFAULT 0,
	IsHex        varchar(1),
	DbMapping    varchar(64)
);

DROP TABLE IF EXISTS T_MsgDefine;
CREATE TABLE T_MsgDefine (
	MsgType      varchar(4)  NOT NULL,   -- 0 terminal, 1 MC
	MsgCode      varchar(16) NOT NULL,
	MsgName      varchar(100),
	ReqLenField  varchar(64),
	RespLenField varchar(64)
);

DROP TABLE IF EXISTS T_ThreadConfig;
CREATE TABLE T_ThreadConfig (
	ThreadName  varchar(64)  NOT NULL,
	PoolCount   int          NOT NULL DEFAULT 1,
	ThreadClass varchar(200) NOT NULL,
	ThreadDesc  varchar(200)
);

DROP TABLE IF EXISTS T_ActionInfo;
CREATE TABLE T_ActionInfo (
	ActionName varchar(64)  NOT NULL,
	Channel    varchar(8)   NOT NULL,
	Handler    varchar(200) NOT NULL
);

DROP TABLE IF EXISTS T_ActionData;
CREATE TABLE T_ActionData (
	ActionName varchar(64) NOT NULL,
	Channel    varchar(8)  NOT NULL,
	Direction  varchar(4)  NOT NULL,   -- I input, otherwise output
	DataId     varchar(64),
	DataField  varchar(64),
	Required   varchar(1),
	UseDefault varchar(1),
	DataValue  varchar(200),
	DbMapping  varchar(64),
	DataDesc   varchar(200)
);

DROP TABLE IF EXISTS T_DataDefine;
CREATE TABLE T_DataDefine (
	DataId     varchar(64) NOT NULL,
	DataName   varchar(100),
	Required   varchar(1),
	DataType   varchar(16),
	Length     varchar(10),
	VarFix     varchar(8),
	Parity     varchar(16),
	CanBlank   varchar(1),
	Scope      varchar(200),
	DataSource varchar(200),
	DataDesc   varchar(200)
);

DROP TABLE IF EXISTS T_Logic;
CREATE TABLE T_Logic (
	ScriptImport      text,
	FormBackupChannel varchar(8),
	MenuVersion       varchar(16),
	ViewVersion       varchar(16),
	DataVersion       varchar(16),
	ViewScriptPath    varchar(200),
	ViewDataQuery     varchar(200)
);

DROP TABLE IF EXISTS T_Transaction;
CREATE TABLE T_Transaction (
	TxCode          varchar(16) NOT NULL PRIMARY KEY,
	InMerchantId    varchar(32),
	TransactionName varchar(100),
	CheckIdCard     varchar(1),
	CancelDebt      varchar(1),
	Reverse         varchar(1),
	CdTimeoutRet    varchar(1),
	CdReverse       varchar(8)
);

DROP TABLE IF EXISTS T_TransNode;
CREATE TABLE T_TransNode (
	TxCode         varchar(16) NOT NULL,
	NodeName       varchar(64) NOT NULL,
	NodeType       int         NOT NULL,   -- 0 start, 1 task, 2 decision, 3 end, 4 error
	NodeDesc       varchar(200),
	OnEnterScript  text,
	OnLeaveScript  text,
	Decisionscript text,
	FormName       varchar(64)
);

DROP TABLE IF EXISTS T_NodeTransition;
CREATE TABLE T_NodeTransition (
	TxCode   varchar(16) NOT NULL,
	NodeName varchar(64) NOT NULL,
	Name     varchar(64) NOT NULL,
	ToName   varchar(64) NOT NULL
);

DROP TABLE IF EXISTS T_NodeViewEvent;
CREATE TABLE T_NodeViewEvent (
	TxCode         varchar(16) NOT NULL,
	NodeName       varchar(64) NOT NULL,
	FormName       varchar(64) NOT NULL,
	EventType      int         NOT NULL,
	ActionName     varchar(200),
	ActionDesc     varchar(200),
	TransitionTo   varchar(64),
	TransitionName varchar(64)
);

DROP TABLE IF EXISTS T_ViewForm;
CREATE TABLE T_ViewForm (
	TxCode   varchar(16) NOT NULL,
	Channel  varchar(8)  NOT NULL,
	FormName varchar(64) NOT NULL,
	FormDesc varchar(200)
);

DROP TABLE IF EXISTS T_ViewFormEvent;
CREATE TABLE T_ViewFormEvent (
	TxCode   varchar(16) NOT NULL,
	Channel  varchar(8)  NOT NULL,
	FormName varchar(64) NOT NULL,
	OnLoad   text,
	OnUnLoad text,
	OnSubmit text,
	OnCancel text,
	OnError  text
);

DROP TABLE IF EXISTS T_FormControl;
CREATE TABLE T_FormControl (
	TxCode     varchar(16) NOT NULL,
	Channel    varchar(8)  NOT NULL,
	FormName   varchar(64) NOT NULL,
	ControlId  varchar(64) NOT NULL,
	Type       varchar(16),
	Label      varchar(200),
	DescText   varchar(200),
	SetData    varchar(64),
	GetData    varchar(64),
	IsGetLabel varchar(1),
	Linkage    varchar(64),
	Value      varchar(200),
	Required   varchar(1)
);

DROP TABLE IF EXISTS T_FormControlItem;
CREATE TABLE T_FormControlItem (
	TxCode    varchar(16) NOT NULL,
	Channel   varchar(8)  NOT NULL,
	FormName  varchar(64) NOT NULL,
	ControlId varchar(64) NOT NULL,
	ItemValue varchar(200),
	ItemText  varchar(200)
);

-- One small transaction for DBConfigLoader.loadConfig(): txcode DBQuery, channel M. The start view
-- "input" has a select control with two items; its submit leads to the task node "result", whose
-- submit ends the flow. Event types: 0 submit, 1 cancel. Plus an action, a thread and the MC
-- message 078 with its header.
INSERT INTO T_Logic VALUES ('importPackage(Packages.com.obdafen.gateware.common);', '', '1.0', '1.0', '1.0', '', '');
INSERT INTO T_Transaction VALUES ('DBQuery', '020001', 'Bank choice (database config)', 'N', 'N', 'N', 'N', '');
INSERT INTO T_TransNode (TxCode, NodeName, NodeType, NodeDesc, FormName) VALUES
	('DBQuery', 'start', 0, 'bank choice', 'input'),
	('DBQuery', 'result', 1, 'bank shown', 'result'),
	('DBQuery', 'end', 3, 'flow finished', 'common-end'),
	('DBQuery', 'error', 4, 'error or information view', NULL);
INSERT INTO T_NodeViewEvent (TxCode, NodeName, FormName, EventType, TransitionTo, TransitionName) VALUES
	('DBQuery', 'start', 'input', 0, 'result', 'submit'),
	('DBQuery', 'start', 'input', 1, 'end', 'cancel'),
	('DBQuery', 'result', 'result', 0, 'end', 'ok');
INSERT INTO T_NodeTransition VALUES ('DBQuery', 'result', 'ok', 'end');
INSERT INTO T_ViewForm VALUES ('DBQuery', 'M', 'input', 'bank choice'), ('DBQuery', 'M', 'result', 'bank shown');
INSERT INTO T_FormControl VALUES
	('DBQuery', 'M', 'input', 'bank', 'select', 'Bank', '', 'Bankno', '', 'N', '', '', 'Y'),
	('DBQuery', 'M', 'result', 'bankshown', 'label', 'Bank', '', '', 'Bankno', 'N', '', '', 'N');
INSERT INTO T_FormControlItem VALUES
	('DBQuery', 'M', 'input', 'bank', '102', 'First bank'),
	('DBQuery', 'M', 'input', 'bank', '103', 'Second bank');
INSERT INTO T_ActionInfo VALUES ('BalanceQuery', 'M', 'com.obdafen.gateware.module.BalanceQueryM');
INSERT INTO T_ActionData (ActionName, Channel, Direction, DataId, DataField, Required, UseDefault) VALUES
	('BalanceQuery', 'M', 'I', 'Cardno', 'Cardno', 'Y', 'N'),
	('BalanceQuery', 'M', 'O', 'Retcode', 'Retcode', 'N', 'N');
INSERT INTO T_ThreadConfig VALUES ('SweeperThread', 1, 'com.obdafen.gateware.service.thread.SweeperThread', 'idle flow session sweeper');
INSERT INTO T_TermMsgOption VALUES
	('default', 'com.obdafen.gateware.service.msghandler.MCCommHandler', 'com.obdafen.gateware.packetmsg.TermMsgParser', '127.0.0.1', '19011', '30');
INSERT INTO T_MCMessageOption VALUES ('com.obdafen.gateware.packetmsg.MCMsgParser', 'right', ' ');
INSERT INTO T_MsgDefine VALUES ('1', '078', 'balance query', 'bodyLength', 'bodyLength');
INSERT INTO T_MsgField (FieldName, FieldFlag, Direction, MsgType, MsgCode, Sequence, Length, DefaultValue) VALUES
	('Msgflag', '0', '0', '1', '', 0, 1, 'X'),
	('txcode', '0', '0', '1', '', 1, 3, NULL),
	('bodyLength', '0', '0', '1', '', 2, 6, NULL),
	('Msgflag', '0', '1', '1', '', 0, 1, 'X'),
	('bodyLength', '0', '1', '1', '', 1, 6, NULL),
	('Cardno', '1', '0', '1', '078', 0, 19, NULL),
	('Retcode', '1', '1', '1', '078', 0, 4, NULL);
