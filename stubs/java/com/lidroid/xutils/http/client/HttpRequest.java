package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest (the library is not served here): only the request
 * methods the app sends.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
