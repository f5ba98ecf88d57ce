// A working replacement of xUtils 2's ResponseInfo: the reply body of a request.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
