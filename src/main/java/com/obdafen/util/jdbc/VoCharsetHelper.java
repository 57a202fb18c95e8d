/*
 * Re-encodes String fields of an object: each value is turned into bytes with one charset, and
 * those bytes are decoded with another. updateObjectCharset uses reflection to walk the non-static
 * String fields declared by the object's class and by its direct superclass, writing each
 * converted value back. Fields further up the hierarchy are untouched. setFieldCharset applies the
 * same conversion to a single string.
 */
package com.obdafen.util.jdbc;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class VoCharsetHelper {
	public static void updateObjectCharset(Object form, String inCharset,
			String outCharset) {
		if (form == null) {
			return;
		}
		try {
			Class formClass = form.getClass();
			Field fields[] = formClass.getDeclaredFields();
			setObjectFieldCharset(form, inCharset, outCharset, fields);
			Class superClass = formClass.getSuperclass();
			Field sFields[] = superClass.getDeclaredFields();
			setObjectFieldCharset(form, inCharset, outCharset, sFields);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void setObjectFieldCharset(Object form, String inCharset,
			String outCharset, Field fields[]) throws IllegalAccessException,
			UnsupportedEncodingException {
		for (int i = 0; i < fields.length; i++) {
			String fieldType = fields[i].getType().getName();
			// Static fields are skipped, so shared class state is not converted once per instance.
			// Null values are left as they are.
			if ("java.lang.String".equals(fieldType) && !Modifier.isStatic(fields[i].getModifiers())) {
				fields[i].setAccessible(true);
				String fieldValue = (String) fields[i].get(form);
				if (fieldValue != null) {
					String newFieldValue = new String(fieldValue.getBytes(inCharset), outCharset);
					fields[i].set(form, newFieldValue);
				}
			}
		}
	}

	public static String setFieldCharset(String fieldValue, String inCharset, String outCharset) {
		try {
			// If either charset name is unsupported, or the value is null, the exception is
			// swallowed and the input is returned as given.
			return new String(fieldValue.getBytes(inCharset), outCharset);
		} catch (Exception ex) {
		}

		return fieldValue;
	}

}
