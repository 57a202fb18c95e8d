/*
 * Plain bean naming a processing step with its description and handler string; every field starts
 * empty rather than null.
 */
package com.obdafen.gateware.config.flow;

public class GWActionProc {

	private String procName = "";

	private String procDesc = "";

	private String procHandler = "";

	public String getProcDesc() {
		return procDesc;
	}

	public void setProcDesc(String procDesc) {
		this.procDesc = procDesc;
	}

	public String getProcHandler() {
		return procHandler;
	}

	public void setProcHandler(String procHandler) {
		this.procHandler = procHandler;
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}
	
}
