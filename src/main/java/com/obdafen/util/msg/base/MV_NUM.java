/*
 * Checks that an ISO field holds a numeric value, on top of the parent validator's checks. A
 * failure is recorded as an invalid-value error on the field, and when breakOnError is set the
 * validator also throws.
 */
package com.obdafen.util.msg.base;

import com.obdafen.util.msg.util.MessageUtil;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOField;
import org.jpos.iso.ISOFieldValidator;
import org.jpos.iso.ISOVError;
import org.jpos.iso.ISOVField;
import org.jpos.iso.validator.ISOVException;

public class MV_NUM extends ISOFieldValidator {

	public MV_NUM() {
		super();
	}
	public MV_NUM(String Description) {
		super(Description);
	}
	public MV_NUM(int minLen, int maxLen, String Description) {
		super(minLen, maxLen, Description);
	}
	public MV_NUM(int maxLen, String Description) {
		super(maxLen, Description);
	}

	/**
	 * Each breakOnError form chains to the matching constructor, then sets the inherited flag.
	 */
	public MV_NUM(boolean breakOnError, String Description) {
		this(Description);
		this.breakOnError = breakOnError;
	}
	public MV_NUM(boolean breakOnError, int maxLen, String Description) {
		this(maxLen, Description);
		this.breakOnError = breakOnError;
	}
	public MV_NUM(boolean breakOnError, int minLen, int maxLen, String Description) {
		this(minLen, maxLen, Description);
		this.breakOnError = breakOnError;
	}

	/**
	 * Validate a field
	 * @param f Component to be Validated
	 * @return the same component with a ISOVField decorator.
	 * @exception ISOException if any error is found
	 */
	public ISOComponent validate(ISOComponent f) throws ISOException {
		ISOField c = (ISOField) f;
		// The parent's result is checked, not the input, so a field it already wrapped as
		// ISOVField keeps its earlier errors and gets this one added.
		ISOComponent o = super.validate(c);
		if(!MessageUtil.isNumber((String)((ISOField)o).getValue())){
			ISOVError e =
				new ISOVError("Invalid Value Error. "
					+ ((String)((ISOField)o).getValue())
					+ " is not an numeric value. ", getRejCode(ISOVError.ERR_INVALID_VALUE));
			if (o instanceof ISOVField) {
				((ISOVField)o).addISOVError(e);
			} else {
				o = new ISOVField((ISOField)o, e);
			}
			if(breakOnError){
				// The field key is cast to Integer for the message, so the field must have an
				// Integer key when this throws.
				throw new ISOVException(
					"Error on field "
						+ ((Integer)((ISOField)o).getKey()).intValue()
						+ ",Invalid Value Error. "
						+ ((String)((ISOField)o).getValue())
						+ " is not an numeric value.",
					o);
			}
		}
		return o;
	}
}
