/*
 * Describes one form control and renders it as an HTML fragment for a given channel. Setup fills
 * the fields first. setCtrlType maps a type word to a GWControlType code, setDataGetName and
 * setDataSetName record data names and raise their flags, and addItem gathers options.
 * toString(channel) then switches on ctrlType. Data-bound inputs are named "data_" plus
 * dataSetName, hidden fields may take their value from PropertiesUtil, select options come from
 * GWDataDicts or the local items, and radio buttons come from dataValue. Equality and hash code
 * depend only on controlId.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * GWView 的一个表单的控制项
 *
 */
public class GWFormControl {
	
	private int ctrlType = -1;		// 控制项类型
									// 0 表示为隐藏域        hidden
									// 1 表示为输入框        edit 
									// 2 表示为提交按钮      submit
									// 3 表示为回退按钮                    返回上一个界面
									// 4 表示为下拉列表选择  select
									// 5 表示为标准按钮      button
									// 6 表示为文字标识显示项目     display
									// 7 表示为选项单元，   radio
									// 8 表示为取消按钮    button-cancel 
									// 9 表示为打印按钮
									// 10 密码输入框, password
	private String controlId = null;	// 控制项e.g. submit, back, cancel等
	private String label = null;	// 显示标签
	private String text = null;      // 显示标签说明
	private boolean isDataSet =false; // 是否有指定的数据域
	private boolean isDataGet =false;
	private String dataSetName = null; // 指定数据域，如果控制类型是输入、或选择时有效；否则无效
	private String dataGetName = null;
	private boolean isGetLabel = false;
	private String linkage = null; //   断联项

	/**
	 * Written escaped into the value attribute of hidden, text and password inputs, and shown by
	 * the label branch. For radio controls it holds the options as "value=label;value=label".
	 */
	private String dataValue = null; // dataGetName、dataSetName定义的数据值
	
	/**
	 * Defaults to true. toString does not read it.
	 */
	private boolean required = true; // 是否要求必须输入
 	/**
 	 * Created on the first addItem, so null means no items. It is read only when the select branch
 	 * finds no dictionary entry.
 	 */
 	private LinkedList listItem = null;	// 选择类型的选项列表
 
	public boolean isGetLabel() {
		return isGetLabel;
	}

	public void setGetLabel(boolean isGetLabel) {
		this.isGetLabel = isGetLabel;
	}

	public String getLinkage() {
		return linkage;
	}

	public void setLinkage(String linkage) {
		this.linkage = linkage;
	}

	public void addItem(GWDataItemVL item) {
		if (listItem == null) {
			listItem = new LinkedList();
		}
		listItem.add(item);
	}
	public int itemSize() {
		if (listItem == null)
			return 0;
		else
			return listItem.size();
	}
	/**
	 * Returns null instead of throwing when there is no list or the index is out of range.
	 */
	public GWDataItemVL getItem(int index) {
		if (listItem == null || index >= listItem.size() || index < 0) {
			return null;
		} else {
			return (GWDataItemVL)listItem.get(index);
		}
	}


	public String getControlId() {
		return controlId;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}
	

	public GWFormControl(){
		this.isDataSet = false;
		this.isDataGet = false;
	}
	
	public int getCtrlType() {
		return ctrlType;
	}
	/**
	 * The comparison ignores case, and "input" and "edit" both map to INPUT. Any other word, null
	 * included, gives LABEL, which toString renders through its default branch.
	 */
	public void setCtrlType(String type) {
		if ("back".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.BACK;
		} else if ("cancel".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.CANCEL;
		} else if ("hidden".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.HIDDEN;
		} else if ("submit".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.SUBMIT;
		} else if ("select".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.SELECT;
		} else if ("input".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.INPUT;
		} else if ("edit".equalsIgnoreCase(type)){
			this.ctrlType = GWControlType.INPUT;
		} else if ("button".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.BUTTON;
		} else if ("radio".equalsIgnoreCase(type)){
			this.ctrlType = GWControlType.RADIO;
		} else if ("print".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.PRINT;
		} else if ("password".equalsIgnoreCase(type)) {
			this.ctrlType = GWControlType.PASSWORD;
		} else {
			this.ctrlType = GWControlType.LABEL;
		}
	}

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public String getDataGetName() {
		return dataGetName;
	}

	/**
	 * A null or blank name only clears the flag. A name set earlier is kept, and getDataGetName
	 * still returns it.
	 */
	public void setDataGetName(String dataGetName) {
		if ((dataGetName == null) || ("".equals(dataGetName.trim()))) {
			this.isDataGet = false;
			return;
		}
		this.isDataGet = true;
		this.dataGetName = dataGetName;
	}
	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		if ((dataSetName == null) || ("".equals(dataSetName.trim()))) {
			this.isDataSet = false;
			return;
		}
		this.isDataSet = true;
		this.dataSetName = dataSetName;
	}
	public boolean isDataGet() {
		return isDataGet;
	}

	public void setDataGet(boolean isDataGet) {
		this.isDataGet = isDataGet;
	}

	public boolean isDataSet() {
		return isDataSet;
	}

	public void setDataSet(boolean isDataSet) {
		this.isDataSet = isDataSet;
	}
	public String getDataValue() {
		return dataValue;
	}
	/**
	 * A value that is blank after trimming is ignored and the previous value stays. A null
	 * argument throws NullPointerException at trim.
	 */
	public void setDataValue(String dataValue) {
		if("".equals(dataValue.trim())){
			return;
		}
		this.dataValue = dataValue;
	}
	
	/**
	 * channel is used only to build the property key for hidden fields.
	 */
	public String toString(String channel) {
		String ret = "";	
		String dv = this.dataValue;
		if(dv == null){
			dv = "";
		}
	    switch (ctrlType) {
	    case GWControlType.HIDDEN : // 0 表示为隐藏域
	    	// A dataGetName starting with "@" names a property. For channel "web" and "@title",
	    	// the key is "view_web_title", with "" when the property is missing.
	    	if (dataGetName != null && dataGetName.startsWith("@")) {
	    		dv = PropertiesUtil.getString("view_"+channel+"_"+dataGetName.substring(1), "");
	    	}
			ret = "<input type=\"hidden\" name=\"data_"+dataSetName+"\""+" value=\""+escapeHtml(dv)+"\">";	
			break;
		
	    case GWControlType.INPUT : // 1 表示为输入框
	    	ret = "<input type=\"text\" name=\"data_"+dataSetName+"\""+" value=\""+escapeHtml(dv)+"\">";
	    	break;
	   
	    case GWControlType.SUBMIT : // 2 表示为提交按钮
			// Submit, button and print controls take their name from controlId. Back and cancel
			// take it from dataSetName, without the "data_" prefix.
			ret = "<input type=\"submit\" name=\""+controlId+"\""+" value=\""+label+"\">";
			break;
	    
	    case GWControlType.BACK : // 3 表示为回退按钮
			ret = "<input type=\"button\" name=\""+dataSetName+"\""+" value=\""+label+"\" "
					+ "onclick=\"javascript: doBack();\">";
			break;
	    
	    case GWControlType.CANCEL : // 8 表示为取消按钮
			ret = "<input type=\"button\" name=\""+dataSetName+"\""+" value=\""+label+"\" "
					+ "onclick=\"javascript: doCancel();\">";
			break;
			
		case GWControlType.PRINT : // 9 表示为打印按钮
			ret = "<input type=\"button\" name=\""+controlId+"\""+" value=\""+label+"\" "
				+ "onclick=\"javascript: doPrint(); \">";
			break;
	    
	    case GWControlType.SELECT : // 4 表示为下拉显示项目
	    	// A GWDataDicts entry named by dataGetName takes priority. Items from addItem are used
	    	// only when that lookup returns null. No option is marked selected.
	    	GWDataItem item = GWDataDicts.getItem(this.getDataGetName());
	    	String selectlist;
	    	if (item != null) {
	    		selectlist = "";
		    	for (int i=0;i<item.getValueListSize();i++) {
		    		GWDataItemVL vl = item.getDataItemVL(i);
		    		selectlist += "<option value=\""+vl.getValue()+"\">"+vl.getName()+"</option>\n";
		    	}
		    	ret = "<select name=\"data_"+dataSetName+"\">\n"+selectlist+"</select>";
	    	} else {
	    		selectlist = this.getSelectOptionList();
	    		ret = "<select name=\"data_"+dataSetName+"\">\n"+selectlist+"</select>";
	    	}
	    	break;
		
	    case GWControlType.BUTTON : // 5 表示为标准按钮
			ret = "<input type=\"button\" name=\""+controlId+"\""+" value=\""+label+"\">";
			break;
			
	    case GWControlType.RADIO : // 7 表示为选项单元
			// Radio buttons are built from dataValue, not from listItem.
			ret = this.getRadioOptionList();
			break;
			
	    case GWControlType.PASSWORD : // 10 密码输入框, password
	    	ret = "<input type=\"password\" name=\"data_" + 
	    		dataSetName + "\"" + " value=\"" + escapeHtml(dv) +	"\">";	
			break;
			
		// Also reached for -1, when no type was ever set, and for any code without a case.
		default :  // 6 表示为文字标识显示项目
			if ((this.dataValue != null) && (!"".equals(this.dataValue))) {
				// The "&nbsp;" branch never runs, because an empty value already sent control to
				// the else branch.
				ret = "<span " + "id=\"" + controlId + "\">"+ ("".equals(dataValue) ? "&nbsp;" : escapeHtml(dataValue)) +"</span>";
				// A text that was never set (null) adds no span, as an empty one.
				if (text != null && !"".equals(text)) { // 说明
					ret += "<br><span id=" + controlId+ "_text" + ">"+text+"</span>";
				}		
			}
			
			else {
				ret = "<span id=\"" + controlId + "\">" + ("".equals(label) ? "&nbsp;" : label) +
						"</span>";
				if (text != null && !"".equals(text)) { // 说明
					ret += "<br><span id=" + controlId + "_text" + ">" + text + "</span>";
				}
			}
			break;
	    }
		return ret;
	}
	
	private String getRadioOptionList() {
		String ret = "";
		// Each ";" entry splits on "=" into value and label, so "M=Male;F=Female" yields two radio
		// inputs. A null dataValue makes the StringTokenizer throw NullPointerException.
		StringTokenizer st = new StringTokenizer(this.dataValue,";");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			String[] pair=UT.strSplitTrim(entry,"=");
			ret += "<input type=\"radio\" name=\"data_"+dataSetName+"\""+" value=\""+escapeHtml(pair[0])+"\">"
			+escapeHtml(pair[1])+"&nbsp;";
		}
		return ret;
	}
	
	/**
	 * Replaces &, <, >, double quote and single quote with entities, so "a<b" becomes "a&lt;b".
	 * Null is returned unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns "" when no items were added, which renders an empty select.
	 */
	private String getSelectOptionList() {
		String ret = "";
		GWDataItemVL item;
		if (this.listItem != null) {
			Iterator iter = this.listItem.iterator();
			while (iter.hasNext()) {
				item = (GWDataItemVL)iter.next();
				ret += "<option value=\""+item.getValue()+"\">"+item.getName()+"</option>\n";
			}
		}
		return ret;
	}
	
	/**
	 * Two controls with null ids count as equal. hashCode uses the same field, so the two stay
	 * consistent.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj instanceof GWFormControl ){
			String otherId = ((GWFormControl)obj).controlId;
			if(this.controlId == null ? otherId == null : this.controlId.equals(otherId)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}

	@Override
	public int hashCode(){
		return controlId == null ? 0 : controlId.hashCode();
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Stores the code without any check. Codes that match no case render through the default
	 * branch.
	 */
	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}
}
