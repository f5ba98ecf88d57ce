// A working replacement of xUtils 2's HttpRequest: the request methods the app sends (all requests carry a form body).
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
