package com.ixvitro.bossmailQNew.util;

import java.util.HashMap;

/**
 * A request for HttpUtil: the URL and the parameters appended to it.
 */
public class HttpRequest {

	private String requestUrl;

	private HashMap<String, String> paramsMap = new HashMap<String, String>();

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public HashMap<String, String> getParamsMap() {
		return paramsMap;
	}
}
