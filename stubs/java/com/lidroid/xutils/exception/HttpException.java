// A working replacement of xUtils 2's HttpException: a request that failed to connect or got a non-2xx status.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
