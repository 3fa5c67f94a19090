package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException (the library is not served here): a failed request
 * (no connection, or an HTTP error status).
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
