/*
 * Wraps the blocking HttpClient: each get or post starts a new thread that runs the request and
 * posts exactly one callback back to the caller's looper.
 */
package com.solritro.chevrolet.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs each request on its own background thread and delivers the result on the looper of the
 * calling thread, or on the main looper when the caller has none.
 */
public class AsyncHttpClient {
	private final HttpClient mClient = new HttpClient();

	public void get(String url, AsyncHttpResponseHandler handler) {
		request("GET", url, null, handler);
	}

	public void post(String url, String body, AsyncHttpResponseHandler handler) {
		request("POST", url, body, handler);
	}

	private void request(final String method, final String url, final String body,
			final AsyncHttpResponseHandler handler) {
		Looper looper = Looper.myLooper();
		// The looper is taken on the calling thread, before the worker starts; a caller without a
		// looper gets its callbacks on the main thread.
		final Handler poster = new Handler(looper != null ? looper : Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					final String content = mClient.execute(method, url, body);
					poster.post(new Runnable() {
						public void run() {
							handler.onSuccess(content);
						}
					});
				} catch (final Exception e) {
					poster.post(new Runnable() {
						public void run() {
							// Any exception lands here, including the IOException HttpClient
							// throws for a non-200 status, whose message carries that status.
							handler.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "AsyncHttp").start();
	}
}
