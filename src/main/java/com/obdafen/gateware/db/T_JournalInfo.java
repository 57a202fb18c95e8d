/*
 * Maps one row of the T_JournalInfo table, keyed by journal id alone, to a plain object with one
 * field per column. An instance is built empty and filled through setters, or loaded from a query
 * Result whose columns 0 through 42 follow the field declaration order. remove() deletes the row
 * whose JournalId matches, and getPKWhereClause() yields the same condition; both pass the id
 * through quote() so embedded single quotes do not end the SQL literal. Monetary and rate values
 * are held as double and every other column as text.
 */
package com.obdafen.gateware.db;

import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;

public class T_JournalInfo {
	/**
	 * The only key column: isPKField, getPKWhereClause and remove all rely on this field alone, so
	 * it must be set before deleting.
	 */
	private String 			JournalId	 ="";             	// 日记账号
	private String			JournalType	 ="";				// 日记账类型
	/**
	 * Every text field here starts empty, not null, so an object built with the no-argument
	 * constructor prints without null checks; the Result constructors replace them with whatever
	 * the query returns.
	 */
	private String 			SequenceNo	 ="";            	// 流水号
	private String 			TerminalId	 ="";           	// 终端号	
	private String 			TerminalIP	 ="";            	// 终端IP	
	private String 			GwMerchantId ="";				// 二级商户号
	private String 			InMerchantId ="";				// 一级商户号
	private String 			InType		 ="";				// 商户接入方式
	private String 			Channel		 ="";				// 渠道
	private String 			PayType		 ="";				// 支付类型
	private String 			RouteId		 ="";				// 路由号
	private String 			OrderNo		 ="";				// 订单号																	
	private String 			ExOrderNo	 ="";				// 外部订单号
	private String 			TransType	 ="";				// 交易类型
	private String 			TransDateTime="";				// 交易时间
	private String 			BusinessCode ="";				// 业务码
	private String 			CustNo		 ="";				// 用户号
	private String 			CardNo		 ="";				// 卡号
	/**
	 * Held as a double; when loaded from a Result it is parsed from the text of column 18.
	 */
	private double			Amount		 = 0;				// 交易金额
	private String 			Currency	 ="";				// 币种
	private String 			OrderRemark  ="";				// 订单备注
	private String 			TransStatus	 ="";				// 交易状态(E001:待交易 )
	private String 			BankCode	 ="";				// coco或pc(由渠道决定)	银行码
	private String 			UnionPaySeqNo="";				// 银联交易序号
	private String 			IssueNo		 ="";				//发卡机构号（PC独有）
	/**
	 * Kept as text in whatever form the query returns; this class never parses or checks the
	 * format.
	 */
	private String 			SettleDateTime="";				//结算日期（MMDD）(PC独有)
	/**
	 * These three values come from columns 26 to 28 and, like Amount, are parsed with
	 * Double.parseDouble.
	 */
	private double			SettlementAmount=0;				//结算金额（PC独有)
	private double			ExchangeRate =0;				//总费率 (PC独有)
	private double 			CommissionCharge=0;				//交易手续费（PC独有)			
	private String 			ClearingAccount="";				//清算对手号（PC独有）
	private String 			AuthorizationCode="";			//授权码
	private String 			CreditValidPeriod="";			//信用卡效期
	private String 			InvoiceNo	 ="";				//ECODE用
	private String 			MerchantName ="";				//ECODE用
	private String 			MerchantCode ="";				//ECODE用
	private String 			PrivateData  ="";				//ECODE用(生活服务业系统流水号)
	private String 			RespCode	 ="";				// 交易结果
	private String 			RespMsg		 ="";				// 交易响应
	private String 			ReturnURL	 ="";               // 商戶后台通知地址
	private String 			McTransDateTime="";             // 商家侧交易时间
	private String 			LogicTxCode	 ="";             //逻辑服务码
	private String 			RequestMemo	 ="";             //入区头报文
	/**
	 * Last column, index 42, in both Result constructors.
	 */
	private String 			Remark		 ="";
	
	/**
	 * Leaves every field at its initializer: empty strings and zero amounts.
	 */
	public T_JournalInfo(){
		
	}
	
	/**
	 * 检查是否主键? 

	 * @param fieldName
	 * @return
	 */
	public boolean isPKField(String fieldName){
		// Case-insensitive check against the single key column; a null name throws
		// NullPointerException.
		String f = fieldName.toLowerCase();
		if("journalid".equals(f)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取主键查询条件 

	 * @return
	 */
	public String getPKWhereClause(){
		// Leading and trailing spaces let it be spliced after "where" directly; e.g. id J'7 gives
		// JournalId='J''7' .
		return " JournalId='"+quote(this.JournalId)+"' ";
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String quote(String value){
		// Doubles every single quote so the value stays one SQL string literal, e.g. it's becomes
		// it''s; the same rule as in T_JournalExInfo.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Plain accessors follow; none validates its argument, so setters accept null and a later
	 * toString prints it as the text null.
	 */
	public String getLogicTxCode()
	{
	  return LogicTxCode;
	}
	public void setLogicTxCode(String logicTxCode)
	{
	  LogicTxCode = logicTxCode;
	}
	public String getMcTransDateTime()
	{
	  return McTransDateTime;
	}
	public void setMcTransDateTime(String mcTransDateTime)
	{
	  McTransDateTime = mcTransDateTime;
	}
	public String getInType() {
		return InType;
	}
	public void setInType(String inType) {
		InType = inType;
	}
	/**
	 * Returns 0 for an object built with the no-argument constructor and not yet filled.
	 */
	public double getAmount() {
		return Amount;
	}
	public void setAmount(double amount) {
		Amount = amount;
	}
	public String getAuthorizationCode() {
		return AuthorizationCode;
	}
	public void setAuthorizationCode(String authorizationCode) {
		AuthorizationCode = authorizationCode;
	}
	public String getBankCode() {
		return BankCode;
	}
	public void setBankCode(String bankCode) {
		BankCode = bankCode;
	}
	public String getBusinessCode() {
		return BusinessCode;
	}
	public void setBusinessCode(String businessCode) {
		BusinessCode = businessCode;
	}
	public String getCardNo() {
		return CardNo;
	}
	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}
	public String getChannel() {
		return Channel;
	}
	public void setChannel(String channel) {
		Channel = channel;
	}
	public String getClearingAccount() {
		return ClearingAccount;
	}
	public void setClearingAccount(String clearingAccount) {
		ClearingAccount = clearingAccount;
	}
	public double getCommissionCharge() {
		return CommissionCharge;
	}
	public void setCommissionCharge(double commissionCharge) {
		CommissionCharge = commissionCharge;
	}
	public String getCreditValidPeriod() {
		return CreditValidPeriod;
	}
	public void setCreditValidPeriod(String creditValidPeriod) {
		CreditValidPeriod = creditValidPeriod;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getCustNo() {
		return CustNo;
	}
	public void setCustNo(String custNo) {
		CustNo = custNo;
	}
	/**
	 * Returns the double parsed from column 27, or 0 when the object was built empty.
	 */
	public double getExchangeRate() {
		return ExchangeRate;
	}
	public void setExchangeRate(double exchangeRate) {
		ExchangeRate = exchangeRate;
	}
	public String getExOrderNo() {
		return ExOrderNo;
	}
	public void setExOrderNo(String exOrderNo) {
		ExOrderNo = exOrderNo;
	}
	public String getGwMerchantId() {
		return GwMerchantId;
	}
	public void setGwMerchantId(String gwMerchantId) {
		GwMerchantId = gwMerchantId;
	}
	public String getInMerchantId() {
		return InMerchantId;
	}
	public void setInMerchantId(String inMerchantId) {
		InMerchantId = inMerchantId;
	}
	public String getInvoiceNo() {
		return InvoiceNo;
	}
	public void setInvoiceNo(String invoiceNo) {
		InvoiceNo = invoiceNo;
	}
	public String getIssueNo() {
		return IssueNo;
	}
	public void setIssueNo(String issueNo) {
		IssueNo = issueNo;
	}
	public String getJournalId() {
		return JournalId;
	}
	/**
	 * Changing the id changes which row remove() deletes, since the delete condition is built from
	 * this field at call time.
	 */
	public void setJournalId(String journalId) {
		JournalId = journalId;
	}
	
	
	public String getJournalType() {
		return JournalType;
	}
	public void setJournalType(String journalType) {
		JournalType = journalType;
	}
	public String getMerchantCode() {
		return MerchantCode;
	}
	public void setMerchantCode(String merchantCode) {
		MerchantCode = merchantCode;
	}
	public String getMerchantName() {
		return MerchantName;
	}
	public void setMerchantName(String merchantName) {
		MerchantName = merchantName;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getOrderRemark() {
		return OrderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		OrderRemark = orderRemark;
	}
	public String getPayType() {
		return PayType;
	}
	
	
	public void setPayType(String payType) {
		PayType = payType;
	}
	public String getPrivateData() {
		return PrivateData;
	}
	public void setPrivateData(String privateData) {
		PrivateData = privateData;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	public String getRespCode() {
		return RespCode;
	}
	public void setRespCode(String respCode) {
		RespCode = respCode;
	}
	public String getRespMsg() {
		return RespMsg;
	}
	public void setRespMsg(String respMsg) {
		RespMsg = respMsg;
	}
	public String getRouteId() {
		return RouteId;
	}
	public void setRouteId(String routeId) {
		RouteId = routeId;
	}
	public String getSequenceNo() {
		return SequenceNo;
	}
	public void setSequenceNo(String sequenceNo) {
		SequenceNo = sequenceNo;
	}
	/**
	 * Text as loaded from column 25; its expected layout is only stated in the field's comment and
	 * is not enforced.
	 */
	public String getSettleDateTime() {
		return SettleDateTime;
	}
	public void setSettleDateTime(String settleDateTime) {
		SettleDateTime = settleDateTime;
	}
	public double getSettlementAmount() {
		return SettlementAmount;
	}
	public void setSettlementAmount(double settlementAmount) {
		SettlementAmount = settlementAmount;
	}
	public String getTerminalId() {
		return TerminalId;
	}
	public void setTerminalId(String terminalId) {
		TerminalId = terminalId;
	}
	public String getTerminalIP() {
		return TerminalIP;
	}
	public void setTerminalIP(String terminalIP) {
		TerminalIP = terminalIP;
	}
	
	public String getTransDateTime() {
		return TransDateTime;
	}
	public void setTransDateTime(String transDateTime) {
		TransDateTime = transDateTime;
	}
	public String getTransStatus() {
		return TransStatus;
	}
	public void setTransStatus(String transStatus) {
		TransStatus = transStatus;
	}
	public String getTransType() {
		return TransType;
	}
	public void setTransType(String transType) {
		TransType = transType;
	}
	
	public String getUnionPaySeqNo() {
		return UnionPaySeqNo;
	}
	public void setUnionPaySeqNo(String unionPaySeqNo) {
		UnionPaySeqNo = unionPaySeqNo;
	}
	
	/**
	 * Stored and printed as given; this class never calls or checks the address.
	 */
	public String getReturnURL() {
		return ReturnURL;
	}
	
	public void setReturnURL(String returnURL) {
		ReturnURL = returnURL;
	}
	
	/**
	 * Set and returned unchanged, and read from column 41 when loaded from a Result.
	 */
	public String getRequestMemo() {
		return RequestMemo;
	}
	public void setRequestMemo(String requestMemo) {
		RequestMemo = requestMemo;
	}

	/**
	 * Lists all 43 fields in declaration order, the same order as the Result columns; doubles
	 * print in Java's default form, e.g. 100.0.
	 */
	public String toString(){
		return new StringBuilder("[T_JournalInfo]JournalId=").append(this.JournalId)
		       .append(",JournalType=").append(this.JournalType)
		       .append(",SequenceNo=").append(this.SequenceNo)
		       .append(",TerminalId=").append(this.TerminalId)
		       .append(",TerminalIP=").append(this.TerminalIP)
		       .append(",GwMerchantId=").append(this.GwMerchantId)
		       .append(",InMerchantId=").append(this.InMerchantId)
		       .append(",InType=").append(this.InType)
		       .append(",Channel=").append(this.Channel)
		       .append(",PayType=").append(this.PayType)
		       .append(",RouteId=").append(this.RouteId)
		       .append(",OrderNo=").append(this.OrderNo)
		       .append(",ExOrderNo=").append(this.ExOrderNo)
		       .append(",TransType=").append(this.TransType)
		       .append(",TransDateTime=").append(this.TransDateTime)
		       .append(",BusinessCode=").append(this.BusinessCode)
		       .append(",CustNo=").append(this.CustNo)
		       .append(",CardNo=").append(this.CardNo)
		       .append(",Amount=").append(this.Amount)
		       .append(",Currency=").append(this.Currency)
		       .append(",OrderRemark=").append(this.OrderRemark)
		       .append(",TransStatus=").append(this.TransStatus)
		       .append(",BankCode=").append(this.BankCode)
		       .append(",UnionPaySeqNo=").append(this.UnionPaySeqNo)
		       .append(",IssueNo=").append(this.IssueNo)
		       .append(",SettleDateTime=").append(this.SettleDateTime)
		       .append(",SettlementAmount=").append(this.SettlementAmount)
		       .append(",ExchangeRate=").append(this.ExchangeRate)
		       .append(",CommissionCharge=").append(this.CommissionCharge)
		       .append(",ClearingAccount=").append(this.ClearingAccount)
		       .append(",AuthorizationCode=").append(this.AuthorizationCode)
		       .append(",CreditValidPeriod=").append(this.CreditValidPeriod)
		       .append(",InvoiceNo=").append(this.InvoiceNo)
		       .append(",MerchantName=").append(this.MerchantName)
		       .append(",MerchantCode=").append(this.MerchantCode)
		       .append(",PrivateData=").append(this.PrivateData)
		       .append(",RespCode=").append(this.RespCode)
		       .append(",RespMsg=").append(this.RespMsg)
		       .append(",ReturnURL=").append(this.ReturnURL)
		       .append(",McTransDateTime=").append(this.McTransDateTime)
		       .append(",LogicTxCode=").append(this.LogicTxCode)
		       .append(",RequestMemo=").append(this.RequestMemo)
		       .append(",Remark=").append(this.Remark)
		       .toString();
	}
	
	//////////////////
	////////JDBC相关方法
	//////////////////////
	/**
	 * 从数据库中删除本表结构指定的记录 

     * @return boolean
     */
	public boolean remove(){
	   // Stays false unless the update reports exactly one affected row; zero matches give false
	   // rather than an error from this method.
	   boolean ret=false;//正常时返回true
	   // The id is escaped with quote() before it is placed between the single quotes of the
	   // condition.
	   String sql = new StringBuilder("delete from T_JournalInfo where JournalId='").append(quote(this.JournalId)).append("' ").toString();
	   // Success means exactly one row deleted; no match returns false, and so would a count above
	   // one.
	   if(JDBC.executeUpdate(sql)==1)
	        ret=true;
	   return ret;
	}	
	
	/**
	 * 构造函数,存载本表结构内容
	 * @param rs Result
	 */
	public T_JournalInfo(Result rs){
		// Loads row 0 of the Result; column indexes start at 0 here and run to 42 in field
		// declaration order, so adding or moving a column means renumbering every line below.
		JournalId	 = rs.getString(0, 0);
		JournalType	 = rs.getString(0, 1);
		SequenceNo	 = rs.getString(0, 2);
		TerminalId	 = rs.getString(0, 3);
		TerminalIP	 = rs.getString(0, 4);
		GwMerchantId = rs.getString(0, 5);
		InMerchantId = rs.getString(0, 6);
		InType		 = rs.getString(0, 7);
		Channel		 = rs.getString(0, 8);
		PayType		 = rs.getString(0, 9);
		RouteId		 = rs.getString(0, 10);
		OrderNo		 = rs.getString(0, 11);
		ExOrderNo	 = rs.getString(0, 12);
		TransType	 = rs.getString(0, 13);
		TransDateTime= rs.getString(0, 14);
		BusinessCode = rs.getString(0, 15);
		CustNo		 = rs.getString(0, 16);
		CardNo		 = rs.getString(0, 17);
		// Numeric columns are parsed from text; a null or non-numeric value throws
		// NullPointerException or NumberFormatException and no object is built. For example
		// "25.00" becomes 25.0.
		Amount		 = Double.parseDouble(rs.getString(0, 18));
		Currency	 = rs.getString(0, 19);
		OrderRemark  = rs.getString(0, 20);
		TransStatus	 = rs.getString(0, 21);
		BankCode	 = rs.getString(0, 22);
		UnionPaySeqNo= rs.getString(0, 23);
		IssueNo		 = rs.getString(0, 24);
		SettleDateTime= rs.getString(0, 25);
		// Columns 26 to 28 are parsed the same way as Amount.
		SettlementAmount= Double.parseDouble(rs.getString(0, 26));
		ExchangeRate =  Double.parseDouble(rs.getString(0, 27));
		CommissionCharge= Double.parseDouble(rs.getString(0, 28));
		ClearingAccount= rs.getString(0, 29);
		// Columns 29 to 42 are text copied as the Result returns them.
		AuthorizationCode= rs.getString(0, 30);
		CreditValidPeriod= rs.getString(0, 31);
		InvoiceNo	 = rs.getString(0, 32);
		MerchantName = rs.getString(0, 33);
		MerchantCode = rs.getString(0, 34);
		PrivateData  = rs.getString(0, 35);
		RespCode	 = rs.getString(0, 36);
		RespMsg		 = rs.getString(0, 37);
		ReturnURL	 = rs.getString(0, 38);
		McTransDateTime= rs.getString(0, 39);
		LogicTxCode	 = rs.getString(0, 40);
		RequestMemo	 = rs.getString(0, 41);
		Remark		 = rs.getString(0, 42);
    }
	
//	 构造函数，指定对应数组的某个索引
	  public T_JournalInfo(Result rs, int idx) {
		// Same column mapping as the single-row constructor, read from row idx, so a caller can
		// loop idx over a multi-row query and build one object per row.
		JournalId	 = rs.getString(idx, 0);
		JournalType	 = rs.getString(idx, 1);
		SequenceNo	 = rs.getString(idx, 2);
		TerminalId	 = rs.getString(idx, 3);
		TerminalIP	 = rs.getString(idx, 4);
		GwMerchantId = rs.getString(idx, 5);
		InMerchantId = rs.getString(idx, 6);
		InType		 = rs.getString(idx, 7);
		Channel		 = rs.getString(idx, 8);
		PayType		 = rs.getString(idx, 9);
		RouteId		 = rs.getString(idx, 10);
		OrderNo		 = rs.getString(idx, 11);
		ExOrderNo	 = rs.getString(idx, 12);
		TransType	 = rs.getString(idx, 13);
		TransDateTime= rs.getString(idx, 14);
		BusinessCode = rs.getString(idx, 15);
		CustNo		 = rs.getString(idx, 16);
		CardNo		 = rs.getString(idx, 17);
		// Parsing here fails the same way as in the row-0 constructor when the amount text is null
		// or not a number.
		Amount		 = Double.parseDouble(rs.getString(idx, 18));
		Currency	 = rs.getString(idx, 19);
		OrderRemark  = rs.getString(idx, 20);
		TransStatus	 = rs.getString(idx, 21);
		BankCode	 = rs.getString(idx, 22);
		UnionPaySeqNo= rs.getString(idx, 23);
		IssueNo		 = rs.getString(idx, 24);
		SettleDateTime= rs.getString(idx, 25);
		SettlementAmount= Double.parseDouble(rs.getString(idx, 26));
		// ExchangeRate, column 27, is parsed like the other amounts; a blank string also throws
		// NumberFormatException.
		ExchangeRate =  Double.parseDouble(rs.getString(idx, 27));
		CommissionCharge= Double.parseDouble(rs.getString(idx, 28));
		ClearingAccount= rs.getString(idx, 29);
		AuthorizationCode= rs.getString(idx, 30);
		CreditValidPeriod= rs.getString(idx, 31);
		InvoiceNo	 = rs.getString(idx, 32);
		MerchantName = rs.getString(idx, 33);
		MerchantCode = rs.getString(idx, 34);
		PrivateData  = rs.getString(idx, 35);
		RespCode	 = rs.getString(idx, 36);
		RespMsg		 = rs.getString(idx, 37);
		ReturnURL	 = rs.getString(idx, 38);
		McTransDateTime= rs.getString(idx, 39);
		LogicTxCode	 = rs.getString(idx, 40);
		RequestMemo  = rs.getString(idx, 41);
		// Keep this mapping in step with the row-0 constructor and with the field order; the two
		// must change together.
		Remark		 = rs.getString(idx, 42);
  } 
}
