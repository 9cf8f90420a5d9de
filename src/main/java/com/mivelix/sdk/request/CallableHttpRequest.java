/*
 * Performs one HTTP request when called, a POST if there is a body and a GET otherwise, and wraps
 * the outcome in a CallableHttpResponse. On success its constructor reports completion or a
 * body-read error to the callback. On failure the exception texts are gathered into a message and
 * passed with a fatal flag to the error constructor, which forwards them.
 */
package com.mivelix.sdk.request;

import com.mivelix.sdk.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Implements Callable to be used with Executing Threads.
 */
public class CallableHttpRequest implements Callable<CallableHttpResponse> {
	
	private byte[] postData;
	private String url;
	private IHttpRequestCallback requestCallback;
	/**
	 * Starts empty so each caught exception's text can be appended.
	 */
	private String message = "";
	private boolean addUserAgent;
	
	public CallableHttpRequest(String url, String postData, boolean addUserAgent, IHttpRequestCallback requestCallback) {
		this.requestCallback = requestCallback;
		this.url = url;
		// Converts with the platform default charset; a null string throws here.
		this.postData = postData.getBytes();	
		this.addUserAgent = addUserAgent;
	}
	
	public CallableHttpRequest(String url, byte[] postData, boolean addUserAgent, IHttpRequestCallback requestCallback) {
		this.requestCallback = requestCallback;
		this.url = url;
		this.postData = postData;
		this.addUserAgent = addUserAgent;
	}

	@Override
	public CallableHttpResponse call() {
		boolean fatalError = false;
		HttpResponse httpResponse = null;
		
		try {
			// Only the byte-array constructor can leave postData null, which selects a GET.
			if (postData != null) {
				httpResponse = Utils.makeHttpPostRequest(url, postData, addUserAgent);
				CallableHttpResponse response = new CallableHttpResponse(httpResponse, requestCallback);
				return response;
			} else {
				httpResponse = Utils.makeHttpGetRequest(url, addUserAgent);
				CallableHttpResponse response = new CallableHttpResponse(httpResponse, requestCallback);
				return response;
			}
        }
		catch (HttpHostConnectException e) {
			// Connection, host lookup and timeout failures leave fatalError false, so they are
			// reported as non-fatal.
			message += e.toString();
		} catch (UnknownHostException e) {
			message += e.toString();
		} catch (ConnectTimeoutException e) {
			message += e.toString();
		} catch (SocketTimeoutException e) {
			message += e.toString();
		}

		// protocol and encoding errors are reported as fatal
		catch (ClientProtocolException e) {
			message += e.toString();
			fatalError = true;
		} catch (UnsupportedEncodingException e) {
			message += e.toString();
			fatalError = true;
		} catch (IOException e) {
			// Any other IOException is non-fatal. This catch has to follow the more specific
			// IOException subclasses above, because Java rejects a catch that an earlier one
			// already covers.
			message += e.toString();
		}
		
		CallableHttpResponse response = new CallableHttpResponse(message, requestCallback, fatalError);
		return response;
	}
}
