// Replacement for xUtils 2 (not served by any registry): the body of an HTTP answer.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
