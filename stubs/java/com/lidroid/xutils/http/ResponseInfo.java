package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo (the library is not served here): result holds the
 * response body.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
