package com.solritro.chevrolet.http;

/**
 * Callbacks of one AsyncHttpClient request; exactly one of them runs, on the caller's looper.
 * Subclasses override what they need.
 */
public class AsyncHttpResponseHandler {

	/** The answer of a request that ended with status 200. */
	public void onSuccess(String content) {
	}

	/** A failed connection or a status other than 200; content is the error text. */
	public void onFailure(Throwable error, String content) {
	}
}
