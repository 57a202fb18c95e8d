/*
 * Maps one row of the T_JournalExInfo table, keyed by journal id, transaction type and transaction
 * time together, to a plain object. An instance is either built empty and filled through setters
 * or loaded from a query Result. remove() deletes the matching row with SQL built from the three
 * key fields, each escaped by quote(), and getPKWhereClause() gives the same key condition to
 * callers building their own statements.
 */
package com.obdafen.gateware.db;

import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;

/**
 * <p>Title:记录交易补区别于入区明细 </p>
 */
 
public class T_JournalExInfo{
  
	private String JournalId      = "";
	private String TransType      = "";
	private String TransDateTime  = "";
	private double TransAmount    = 0;
	private String Currency       = "";
	private String IssueNo        = "";
	private double SettlementAmount = 0;
	private String SettlementDateTime = "";
	private String RespCode        = "";
	private String RespMsg         = "";
	private String Remark          = "";
	
	
	public T_JournalExInfo(){
		
	}
	
	/**
	 * 检查是否主键
	 * @param fieldName
	 * @return
	 */
	public boolean isPKField(String fieldName){
		// Matching is case-insensitive, so "JOURNALID" and "journalId" both count; a null name
		// throws NullPointerException here.
		String f = fieldName.toLowerCase();
		if("journalid".equals(f)||"transtype".equals(f)||"transdatetime".equals(f)){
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
		// The result starts with a space so it can follow "where" directly; e.g. id A'1, type 01,
		// time T1 gives  JournalId='A''1' and TransType='01' and TransDateTime='T1'.
		return " JournalId='"+quote(this.JournalId)+"' and "+
		       "TransType='"+quote(this.TransType)+"' and "+
		       "TransDateTime='"+quote(this.TransDateTime)+"'";
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String quote(String value){
		// Doubles each single quote so the value stays one SQL string literal, e.g. it's becomes
		// it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	
	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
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

	public void setJournalId(String journalId) {
		JournalId = journalId;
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

	public double getSettlementAmount() {
		return SettlementAmount;
    }

	public void setSettlementAmount(double settlementAmount) {
		SettlementAmount = settlementAmount;
    }

	public String getSettlementDateTime() {
		return SettlementDateTime;
    }

	public void setSettlementDateTime(String settlementDateTime) {
		SettlementDateTime = settlementDateTime;
    }

	public double getTransAmount() {
		return TransAmount;
    }

	public void setTransAmount(double transAmount) {
		TransAmount = transAmount;
    }

	public String getTransDateTime() {
		return TransDateTime;
    }

	public void setTransDateTime(String transDateTime) {
		TransDateTime = transDateTime;
    }

	public String getTransType() {
		return TransType;
	}

	public void setTransType(String transType) {
		TransType = transType;
	}

	/**
	 * Renders every field in declaration order for logging, with doubles in Java's default form,
	 * e.g. 12.5.
	 */
	public String toString(){
		return new StringBuilder("[T_JournalExInfo]JournalId=").append(this.JournalId)
		       .append(",TransType=").append(this.TransType)
		       .append(",TransDateTime=").append(this.TransDateTime)
		       .append(",TransAmount=").append(this.TransAmount)
		       .append(",Currency=").append(this.Currency)
		       .append(",IssueNo=").append(this.IssueNo)
		       .append(",SettlementAmount=").append(this.SettlementAmount)
		       .append(",SettlementDateTime=").append(this.SettlementDateTime)
		       .append(",RespCode=").append(this.RespCode)
		       .append(",RespMsg=").append(this.RespMsg)
		       .append(",Remark=").append(this.Remark)
		       .toString();
	}
	
	///////////////////////////
	///JDBC相关方法
	///////////////////////////
	
	/**
	 * 从数据库中删除本表结构指定的记录 
     * @return boolean
     */
	public boolean remove(){
	   boolean ret=false;//正常时返回true
	   String sql = new StringBuilder("delete from T_JournalExInfo where JournalId='").append(quote(this.JournalId))
	          .append("' and TransType='").append(quote(this.TransType))
	          .append("' and TransDateTime='").append(quote(this.TransDateTime)).append("' ").toString();
	   // Succeeds only when exactly one row was deleted; zero rows, or more than one, returns
	   // false.
	   if(JDBC.executeUpdate(sql)==1)
	        ret=true;
	   return ret;
	}
	
	
	/**
	 * 构造函数，装载对应日记账的信息
	 * @param rs Result
	 */

	public T_JournalExInfo(Result rs){
		// Reads row 0 of the result, taking the eleven fields from columns 1 through 11 in
		// declaration order.
		JournalId = rs.getString(0, 1);
		TransType = rs.getString(0, 2);
		TransDateTime = rs.getString(0, 3);
		// Amount columns are parsed from text, so a null or non-numeric value throws here and no
		// object is built; for example "12.50" becomes 12.5.
		TransAmount = Double.parseDouble(rs.getString(0, 4));
		Currency = rs.getString(0, 5);
		IssueNo = rs.getString(0, 6);
		SettlementAmount = Double.parseDouble(rs.getString(0, 7));
		SettlementDateTime = rs.getString(0, 8);
		RespCode = rs.getString(0, 9);
		RespMsg = rs.getString(0, 10);
		Remark = rs.getString(0, 11);
    }

	
	/**
	 * 构造函数，指定对应数组的某个索引
	 * @param rs Result
	 * @param idx int
	 */

	public T_JournalExInfo(Result rs,int idx){
		// Same mapping as the single-row constructor, but read from row idx, so a caller can build
		// one object per row of a multi-row result.
		JournalId = rs.getString(idx, 1);
		TransType = rs.getString(idx, 2);
		TransDateTime = rs.getString(idx, 3);
		TransAmount = Double.parseDouble(rs.getString(idx, 4));
		Currency = rs.getString(idx, 5);
		IssueNo = rs.getString(idx, 6);
		SettlementAmount = Double.parseDouble(rs.getString(idx, 7));
		SettlementDateTime = rs.getString(idx, 8);
		RespCode = rs.getString(idx, 9);
		RespMsg = rs.getString(idx, 10);
		Remark = rs.getString(idx, 11);
    }

}
