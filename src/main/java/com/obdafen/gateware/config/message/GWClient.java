/*
 * Mutable holder for one client that is told of configuration updates. ip and name start as null,
 * port and timeout as zero, and no setter checks its value.
 */
package com.obdafen.gateware.config.message;

/**
 * 配置更新通知的客户端: <client ip port timeout name>, timeout in milliseconds.
 */
public class GWClient {
	private String ip = null;
	private int port = 0;
	private int timeout = 0;
	private String name = null;

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
