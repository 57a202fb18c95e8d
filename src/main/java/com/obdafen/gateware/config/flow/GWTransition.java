/*
 * Plain mutable holder for one transition between flow nodes. Every field stays null until its
 * setter runs, and toNode holds a node name: the start test reads "result" from it.
 */
package com.obdafen.gateware.config.flow;

/**
 * 节点之间的转换: 名称, 起始节点, 目标节点
 */
public class GWTransition {
	private String name = null;
	private String fromNode = null;
	private String toNode = null;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFromNode() {
		return fromNode;
	}
	public void setFromNode(String fromNode) {
		this.fromNode = fromNode;
	}
	public String getToNode() {
		return toNode;
	}
	public void setToNode(String toNode) {
		this.toNode = toNode;
	}
}
