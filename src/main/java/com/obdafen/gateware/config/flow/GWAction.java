/*
 * Configuration for one gateway action on one channel: flags, description, handler class name, and
 * its input and output data items. Items are stored twice, in a map by data id for lookup and in a
 * vector of ids in insertion order for the name arrays; both are created on the first add.
 * getActionInstance builds a handler through UT.getInstance from the stored class name.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.util.UT;

import java.util.HashMap;
import java.util.Vector;

public class GWAction {

	private String channel = null;
	private String name = null;
	private boolean isAsyn = false;
	private String desc = null;
	private HashMap inputItems = null;
	private HashMap outputItems = null;
	private Vector inputNames = null;
	private Vector outputNames = null;
	private String handlerClass = null;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public boolean isAsyn() {
		return isAsyn;
	}

	public void setAsyn(boolean isAsyn) {
		this.isAsyn = isAsyn;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A repeated data id replaces the map entry but is appended to the name list again, so
	 * getInputItemNames can return more ids than getInputItemSize counts.
	 */
	public void addInputItem(GWActionData data) {
		if (inputItems == null)
			inputItems = new HashMap();
		inputItems.put(data.getDataId(), data);
		if (inputNames == null)
			inputNames = new Vector();
		inputNames.add(data.getDataId());
	}
	
	public void addOutputItem(GWActionData data){
		if (outputItems == null)
			outputItems = new HashMap();
		outputItems.put(data.getDataId(), data);
		if (outputNames == null)
			outputNames = new Vector();
		outputNames.add(data.getDataId());
	}
	
	/**
	 * Returns null both when no input item was ever added and when the id is unknown.
	 */
	public GWActionData getInputItem(String dataId){
		if(inputItems==null)
			return null;
		
		return (GWActionData)inputItems.get(dataId);
	}
	
	public GWActionData getOutputItem(String dataId){
		if(outputItems==null)
			return null;
		
		return (GWActionData)outputItems.get(dataId);
	}
	
	public int getInputItemSize(){
		if(inputItems==null)
			return 0;
		
		return inputItems.size();
	}
	
	public int getOutputItemSize(){
		if(outputItems==null)
			return 0;
		
		return outputItems.size();
	}
	
	/**
	 * inputNames stays null until the first add, so an action with no inputs passes null to
	 * UT.getStringsFromVector.
	 */
	public String[] getInputItemNames(){
		return UT.getStringsFromVector(inputNames);
	}
	
	public String[] getOutputItemNames(){
		return UT.getStringsFromVector(outputNames);
	}
	
	public void setActionProcClass(String handlerCls){
		this.handlerClass = handlerCls;
	}
	
	public String getActionProcClass(){
		return this.handlerClass;
	}
	
	public Object getActionInstance(){
		return UT.getInstance(handlerClass);
	}
	
	
}
