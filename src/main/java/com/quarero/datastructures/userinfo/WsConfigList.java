package com.quarero.datastructures.userinfo;

/**
 * The gateway's web-service configuration reply: where the server lives (protocol, server, port,
 * path), the org it serves, and the parameter path the config list request takes.
 */
public class WsConfigList {

	private String orgid;
	private String protocol;
	private String server;
	private String port;
	private String path;
	private String parampath;

	public String getOrgid() {
		return orgid;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getServer() {
		return server;
	}

	public String getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getParampath() {
		return parampath;
	}
}
