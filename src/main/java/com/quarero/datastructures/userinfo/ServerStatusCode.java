package com.quarero.datastructures.userinfo;

/**
 * One entry of the config list's statuscodes: a code with its message and action.
 */
public class ServerStatusCode {

	private String code;
	private String msg;
	private String action;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getAction() {
		return action;
	}
}
