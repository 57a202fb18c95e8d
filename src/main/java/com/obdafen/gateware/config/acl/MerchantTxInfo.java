/*
 * Holds the field check rules for one transaction code and merchant code pair and decides whether
 * a field value passes. isValid finds the rule by field name, optionally runs its compiled script
 * with the raw value bound as v, then compares the script output, or the raw value, with the rule
 * value either exactly or as a whole-string regular-expression match.
 */
package com.obdafen.gateware.config.acl;

import java.util.Hashtable;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class MerchantTxInfo {

	private static Logger logger = Logger.getLogger("aclrule");

	private String txcode = null;
	private String mccode = null;
	private Hashtable htFields = new Hashtable();

	public String getTxcode() {
		return txcode;
	}

	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}

	public String getMccode() {
		return mccode;
	}

	public void setMccode(String mccode) {
		this.mccode = mccode;
	}

	/**
	 * A second rule for the same field name replaces the first.
	 */
	public void addField(String fieldName, String fieldValue, String expression, boolean isMatcher) {
		FieldCheckRule fcr = new FieldCheckRule();
		fcr.setName(fieldName);
		fcr.setValue(fieldValue);
		fcr.setExpression(expression);
		fcr.setMatcher(isMatcher);
		htFields.put(fieldName, fcr);
	}

	/**
	 * A field with no rule passes, and exact mode with a null rule value passes. Example: rule
	 * value "0[1-9]" in matcher mode accepts "05" but rejects "005", because Pattern.matches must
	 * match the whole string.
	 */
	public boolean isValid(String fieldName, String fieldValue) {
		FieldCheckRule fcr = (FieldCheckRule) htFields.get(fieldName);
		if (fcr == null) {
			return true;
		}
		String ruleValue = fcr.getValue();
		Script script = fcr.getScript();
		
		String chkstr = fieldValue;
		if(script!=null){
			chkstr = evalExpression(script, fieldValue);
		}
		if (fcr.isMatcher() == false) {
			if(ruleValue==null)
				return true;
			if (ruleValue.equals(chkstr))
				return true;
			else
				return false;
		} else {
			return Pattern.matches(ruleValue, chkstr);
		}

	}

	/**
	 * Each call enters a new Context and builds a new ImporterTopLevel scope, so script variables
	 * from one evaluation are not seen by the next; the result is read from helper.getValue()
	 * after exec.
	 */
	private String evalExpression(Script script, String value){
		String ret = "";
		Context ctx = Context.enter();
		try{
			ScriptObjHelper helper = new ScriptObjHelper();
			Scriptable scope = new ImporterTopLevel(ctx);
			
			Object vObj = Context.javaToJS(value, scope);
			Object hObj = Context.javaToJS(helper, scope);
			Object lObj = Context.javaToJS(logger, scope);
			
			ScriptableObject.putProperty(scope, "v", vObj);
			ScriptableObject.putProperty(scope, "helper", hObj);
			ScriptableObject.putProperty(scope, "logger", lObj);
			
			script.exec(ctx, scope);
			ret = helper.getValue();
		}finally{
			Context.exit();
		}
		return ret;
	}
	
}
