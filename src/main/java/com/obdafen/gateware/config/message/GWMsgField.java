package com.obdafen.gateware.config.message;

/**
 * 报文字段定义: <field name length type value varlen ishex dbmapping islogable>
 * type "var" is a variable-length field (varlen digits of length), any other a fixed one.
 */
public class GWMsgField {
	private int id = 0; // 字段序号, 从1开始
	private String name = null; // 字段名
	private int length = 0; // 字段长度
	private String type = null; // 字段类型
	private String value = null; // 缺省值
	/**
	 * Used only when type is "var": the number of digits of the length prefix, so with varlen 3 a
	 * 25-byte value is preceded by "025".
	 */
	private int varlen = 0; // 变长字段的长度位数
	private boolean hex = false; // 是否十六进制
	private String dbMapping = null; // 对应的数据库字段
	/**
	 * True by default, so a field is logged unless its config turns this off.
	 */
	private boolean logable = true; // 是否记入日志

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getVarlen() {
		return varlen;
	}
	public void setVarlen(int varlen) {
		this.varlen = varlen;
	}
	public boolean isHex() {
		return hex;
	}
	public void setHex(boolean hex) {
		this.hex = hex;
	}
	public String getDbMapping() {
		return dbMapping;
	}
	public void setDbMapping(String dbMapping) {
		this.dbMapping = dbMapping;
	}
	public boolean islogable() {
		return logable;
	}
	public void setlogable(boolean logable) {
		this.logable = logable;
	}
}
