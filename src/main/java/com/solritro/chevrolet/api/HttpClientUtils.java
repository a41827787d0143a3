/*
 * Lazily creates one shared instance that in turn lazily creates and hands back a single sync and
 * a single async HTTP client.
 */
package com.solritro.chevrolet.api;

import com.solritro.chevrolet.http.AsyncHttpClient;
import com.solritro.chevrolet.http.HttpClient;

public class HttpClientUtils {

	private static HttpClientUtils mHttpClientUtils = null;
	
	public static HttpClientUtils getInstance(){
		if(mHttpClientUtils == null){
			mHttpClientUtils = new HttpClientUtils();
		}
		return mHttpClientUtils;
	}
	
	public HttpClient getHttpClient(){
		if(mHttp == null){
			mHttp = new HttpClient();
		}
		return mHttp;
	}
	
	public AsyncHttpClient getAsyncHttpClient(){
		if(mAsyncHttpClient == null){
			mAsyncHttpClient = new AsyncHttpClient();
		}
		return mAsyncHttpClient;
	}
	private HttpClient mHttp = null;
	private AsyncHttpClient mAsyncHttpClient = null;
}
