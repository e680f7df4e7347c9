/*
 * Serializable holder for a response's name, status, URL, timeout, token, session id and extra
 * string. Its getters and setters do no validation. The int fields read 0 and the strings null
 * until they are set.
 */
package com.baidu.platformsdk.protocol;

import java.io.Serializable;

public class ResponseData implements Serializable {
	private String name;
	private int status;
	private String url;
	private int timeout;
	private String token;
	private String sessionId;
	private String extra;

	public String getName() {
		return name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getTimeout() {
		return timeout;
	}

	public String getExtra() {
		return extra;
	}
}
