/*
 * Holds per-step scratch data for flow execution: a merchant id plus the inherited map, which
 * carries the transition chosen at a decision node. ExecuteContext.leave clears it after each
 * step, and the two breakFlow methods stop a flow by throwing.
 */
package com.obdafen.gateware.service.data;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;

/**
 * Context Data, 流程执行的上下文临时数据, 只存在于流程执行期间.
 */
public class ContextData extends Parameter {
	private static final long serialVersionUID = 1L;
	
	private String merchantId = null;

	public ContextData(){
	}
	
	public void updateMerchantId(String merchantId){
		this.merchantId = merchantId;
	}
	
	public String getMerchantId(){
		return this.merchantId;
	}
	
	public void clear(){
		// Unlike the inherited clear, this also resets the merchant id.
		this.merchantId = null;
		if(this.datasMap != null)
			this.datasMap.clear();
	}
	
	/**
	 * 设置流程决策节点, 将决策结果transit(流程转向)设置到当前的context data中.
	 * @param transitionName String.
	 */
	public void setDecisionTransition(String transitionName){
		// Stored in the same map as ordinary strings under a reserved key, so clear or addString
		// with that key also drops or replaces it.
		this.datasMap.put(GWConstant.C_CTX_DECISIONTRANSITION, transitionName);
	}
	
	/**
	 * 返回决策结果.
	 * @return String
	 */
	public String getDecisionTransition(){
		return (String)this.datasMap.get(GWConstant.C_CTX_DECISIONTRANSITION);
	}

	/**
	 * Always throws, so a caller never continues past it.
	 */
	public void breakFlowShowInfo(String info) throws GWException{
		throw new GWException(GWErrorCode.E_FLOWBREAK_INF, info);
	}
	
	public void breakFlowShowError(String error) throws GWException{
		throw new GWException(GWErrorCode.E_FLOWBREAK_ERR, error);
	}
}
