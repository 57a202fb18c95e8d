/*
 * Bean describing one data item of an action: its id, the field it reads, whether it is required,
 * whether dataValue is a default, a description and a dbmapping string; the string fields start
 * empty rather than null.
 */
package com.obdafen.gateware.config.flow;

public class GWActionData {
	
	private String dataId = "";
	
	private String dataField = "";
	
	/**
	 * Both flags start true, so an item built without setting them counts as required and as
	 * carrying a default value.
	 */
	private boolean required = true;
	
	private boolean isDefValue = true;
	
	private String dataValue = "";
	
	private String dataDesc = "";
	
	private String dbmapping = "";

	public boolean isDefaultValue() {
		return isDefValue;
	}

	public void setIsDefaultValue(boolean isDefValue) {
		this.isDefValue = isDefValue;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getDataDesc() {
		return dataDesc;
	}

	public void setDataDesc(String dataDesc) {
		this.dataDesc = dataDesc;
	}

	public String getDataField() {
		return dataField;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	
	public String getDbmapping() {
		return dbmapping;
	}

	public void setDbmapping(String dbmapping) {
		this.dbmapping = dbmapping;
	}

}
