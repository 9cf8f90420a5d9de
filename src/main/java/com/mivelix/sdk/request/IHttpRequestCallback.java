package com.mivelix.sdk.request;

/**
 * Told the outcome of a CallableHttpRequest, on the thread that ran it.
 */
public interface IHttpRequestCallback {

	void onComplete(CallableHttpResponse response);

	void onError(String errorMessage, boolean fatalError);
}
