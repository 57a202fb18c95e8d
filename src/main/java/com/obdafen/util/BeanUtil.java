/*
 * Reflection helpers that create beans and read or write their properties, turning every failure
 * into null or a silent no-op.
 */
package com.obdafen.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class BeanUtil {
	public final static Object newInstance(Class c){
		Object o=null;
		try{
			// Yields null when c lacks an accessible no-argument constructor or the constructor
			// throws.
			o=c.newInstance();
		}
		catch(Exception e){}
		return o;
	}
	public final static PropertyDescriptor[] propertyDescriptors(Class c){
		PropertyDescriptor[] ps =null;
		try{
			ps = Introspector.getBeanInfo(c).getPropertyDescriptors();
		}
		catch(Exception e){
			ps = null;
		}
		return ps;
	}
	
    public  static final void callSetter(Object target, PropertyDescriptor prop, Object value) {
        Method setter = prop.getWriteMethod();

        // Read-only properties and null values are skipped, and invocation errors are swallowed.
        if (setter != null) {
            try {
                if(value!=null){
                setter.invoke(target, new Object[] { value });
                }
            } catch(Exception e) {
            }
        }
    }
    
	public final static Object callGetter(Object target,String fieldName){
		Object o;
		if((fieldName==null)||("".equals(fieldName.trim()))){
			return null;
		}
		// The first letter is upper-cased, so "name" looks up a public getName(); boolean isX
		// getters are not found and give null.
		fieldName = fieldName.substring(0,1).toUpperCase()+fieldName.substring(1);
		try{
			Class ct = target.getClass();
			Method method = ct.getMethod("get"+fieldName,new Class[]{});
			o = method.invoke(target,new Object[]{});
		}
		catch(Exception e){
			o = null;
		}
		return o;
	}
}
