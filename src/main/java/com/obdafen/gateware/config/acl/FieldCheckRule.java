/*
 * Describes one field check: the expected value or regular expression, and an optional script
 * expression that transforms the field before comparison. getScript compiles that expression once
 * with Rhino into a script that assigns it to str, hands str to helper.setValue and logs it, so
 * the running code must bind helper and logger.
 */
package com.obdafen.gateware.config.acl;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

public class FieldCheckRule {
	
	private String name="";
	private String value="";
	private String expression = "";
	private boolean isMatcher = false;
	private Script script = null;
	
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		this.expression = expression;
	}
	public boolean isMatcher() {
		return isMatcher;
	}
	public void setMatcher(boolean isMatcher) {
		this.isMatcher = isMatcher;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * A null or blank expression returns null and leaves script unset, so that check repeats on
	 * every call; otherwise the compiled script is cached and later calls return it without
	 * recompiling.
	 */
	public Script getScript(){
		if(script == null){
			if(expression == null || "".equals(expression.trim())){
				return null;
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append( "importPackage(Packages.java.lang);"
					  +"importPackage(Packages.java.util);"
					  +"importPackage(Packages.com.ebs.gateware.common);"
					  +"importPackage(Packages.com.ebs.util);"
					  +"var str = ");
			sb.append(expression).append(";");
			sb.append("helper.setValue(str);");
			sb.append("logger.debug(str);");
			
			Context ctx = Context.enter();
			try{
				// The rule name plus "_expr" is the source name Rhino reports in script errors;
				// the finally block pairs Context.exit with Context.enter even when compilation
				// throws.
				script = ctx.compileString(sb.toString(),name+"_expr",1,null);
				return script;
			}finally{
				Context.exit();
			}
		}else{
			return script;
		}
	}
	
	
}
