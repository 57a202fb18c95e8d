/*
 * Defines one data dictionary item and validates a string against it. validate first checks the
 * format for the declared datatype, then either requires an exact match against the enumerated
 * value list or, with no list, applies length, parity for number and money types, the blank rule
 * and the scope check in that order. Any failure throws GWException with code E045 and the item
 * name.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.gateware.exception.GWException;

import java.util.ArrayList;

public class GWDataItem {

	/**
	 * Datatype names are compared case-sensitively in validate; any other datatype, including the
	 * empty default, skips the format check.
	 */
	private static final String TYPE_NUMBER = "number";
	private static final String TYPE_MONEY = "money";
	private static final String TYPE_LETTER = "letter";
	private static final String TYPE_LETTERNUM = "letternum";
	private static final String TYPE_EMAIL = "email";
	private static final String TYPE_DATE = "date";
	private static final String TYPE_MEMO = "memo";
	
	private String id = "";

	private String name = "";

	private String datatype = "";

	private String length = "";

	private String lentype = "";

	private String parity = "";
	
	/**
	 * False by default, so validate rejects values for which GWDataValueChecker.hasBlank is true
	 * unless this is set.
	 */
	private boolean canblank = false;
	
	private String scope = "";

	private String desc = "";

	private String datasource = "";

	private String value = "";

	private ArrayList valueList = null;
	
	public boolean isCanblank() {
		return canblank;
	}

	public void setCanblank(boolean canblank) {
		this.canblank = canblank;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getParity() {
		return parity;
	}

	public void setParity(String parity) {
		this.parity = parity;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Values are kept in insertion order and duplicates are not filtered.
	 */
	public void addValue(String name, String value) {
		GWDataItemVL vl = new GWDataItemVL(name, value);
		if (valueList == null)
			valueList = new ArrayList();
		valueList.add(vl);
	}

	/**
	 * An out-of-range index, including any index when no values were added, returns null instead
	 * of throwing.
	 */
	public GWDataItemVL getDataItemVL(int index) {
		if (index >= getValueListSize() || index < 0)
			return null;
		return (GWDataItemVL) valueList.get(index);
	}

	public int getValueListSize() {
		if (valueList != null) {
			return valueList.size();
		}
		return 0;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLentype() {
		return lentype;
	}

	public void setLentype(String lentype) {
		this.lentype = lentype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 数据类型检查
	 * @throws GWException
	 */

	public void validate(String strValue) throws GWException {
		boolean valid = false;
		if (TYPE_NUMBER.equals(datatype)) {
			valid = GWDataValueChecker.isNumber(strValue);
		} else if (TYPE_MONEY.equals(datatype)) {
			valid = GWDataValueChecker.isMoney(strValue);
		} else if (TYPE_LETTER.equals(datatype)) {
			valid = GWDataValueChecker.isLetter(strValue);
		} else if (TYPE_LETTERNUM.equals(datatype)) {
			valid = GWDataValueChecker.isLetterOrNumber(strValue);
		} else if (TYPE_EMAIL.equals(datatype)) {
			valid = GWDataValueChecker.isEmail(strValue);
		} else if (TYPE_DATE.equals(datatype)) {
			valid = GWDataValueChecker.isDateFormat(strValue);
		} else if (TYPE_MEMO.equals(datatype)) {
			valid = GWDataValueChecker.isValidMemo(strValue);
		}else{
			valid = true;
		}
		if (valid == false) {
			throw new GWException("E045", name);
		}
		// A value list replaces the length, parity, blank and scope checks entirely; the value
		// must equal a listed value exactly, so list values "01" and "02" accept "01" but reject
		// "1" even after the format check passed.
		if (getValueListSize() > 0) {
			valid = false;
			for (int i = 0; i < valueList.size(); i++) {
				GWDataItemVL vl = (GWDataItemVL) valueList.get(i);
				if (vl.getValue().equals(strValue)) {
					valid = true;
					break;
				}
			}
		} else {
			// Each later check runs only while valid is still true, so the first failing check
			// decides the outcome and the rest are skipped.
			valid = GWDataValueChecker.isLengthValid(strValue, length, lentype);
			if(valid ){
				if(TYPE_NUMBER.equals(datatype)
					|| TYPE_MONEY.equals(datatype)){
					valid = GWDataValueChecker.chkParity(strValue, parity);
				}
			}
			if(valid && canblank==false){
				valid = (GWDataValueChecker.hasBlank(strValue)==false);
			}
			if (valid) {
				valid = GWDataValueChecker.chkScope(strValue, scope);
			}
		}
		if(!valid) {
			throw new GWException("E045", name);
		}
	}

}
