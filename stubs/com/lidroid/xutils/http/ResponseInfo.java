/*
 * Stand-in for xUtils 2's ResponseInfo, which no registry here serves: the result of a request
 * (for a download, the file written).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Holds only the result; xUtils's ResponseInfo also gives the status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
