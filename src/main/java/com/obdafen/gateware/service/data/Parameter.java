package com.obdafen.gateware.service.data;

import com.obdafen.util.UT;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * 数据对象Object基类.
 */
public class Parameter implements Serializable {	
	protected Logger logger = Logger.getLogger(getClass());
	private static final long serialVersionUID = 1L;
	/**
	 * Untyped name-to-String map. getString casts, so a non-String value put directly would fail
	 * on read.
	 */
	protected HashMap datasMap = new HashMap();
	
	public Parameter(){
	}
	
	/**
	 * 添加属性值.
	 * @param name
	 * @param value
	 */
	public void addString(String name, String value) {
		this.datasMap.put(name, value);
	}
	
	/**
	 * 由属性名称返回属性值.
	 * @param name	属性名称
	 * @return String 返回属性值
	 */
	public String getString(String name){
		return (String)this.datasMap.get(name);
	}
	
	/**
	 * 删除属性值.
	 * @param name String 属性名称
	 */
	public void remove(String name){
		this.datasMap.remove(name);
	}
	
	/**
	 * 返回属性个数.
	 * @return int
	 */
	public int size(){
		if(this.datasMap==null)
			return 0;
		
		return this.datasMap.size();
	}
	
	/**
	 * 返回所有属性名称.
	 * @return String[]
	 */
	public String[] getKeys(){
		// Key order follows the HashMap and is not defined.
		return UT.getHashNames(this.datasMap);
	}
	
	public void clear(){
		if(this.datasMap != null)
		    this.datasMap.clear();
	}
}
