package com.mivelix.sdk.request;

import com.mivelix.sdk.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * Holds the result of an HTTP request and reports it to the request callback.
 */
public class CallableHttpResponse {
	private String body;
	private StatusLine statusLine;
	private HttpEntity entity;
	private HttpResponse response;
	private int statusCode = 0;
	private long length;
	private IHttpRequestCallback requestCallback;
	
	/**
	 * Error form: it only notifies the callback, so statusCode stays 0, the body stays null and
	 * the length stays 0.
	 */
	public CallableHttpResponse(String message, IHttpRequestCallback requestCallback, boolean fatalError) {
		if(requestCallback != null) {
			requestCallback.onError(message, fatalError);
		}
	}
	
	public CallableHttpResponse(HttpResponse response, IHttpRequestCallback requestCallback) {
		this.response = response;
		
        // A null response returns before any callback, so neither onComplete nor onError is sent.
        if (this.response == null) return;
        
        entity = this.response.getEntity();
        // May be negative when the entity does not report its length. A reply without a body
        // (e.g. 204) has no entity: the length stays 0 and the body is "".
        length = (entity != null) ? entity.getContentLength() : 0;
        statusLine = this.response.getStatusLine();
        statusCode = statusLine.getStatusCode();
        
        String message = "";
        
        try {
        	body = (entity != null) ? Utils.streamToString(entity.getContent()) : "";
        } catch (IllegalStateException e) {
        	e.printStackTrace();
            message += e.toString();
        } catch (IOException e) {
        	e.printStackTrace();
            message += e.toString();
        }   
        
        if (requestCallback != null) {
        	if (message.equals("")) {
        		// Runs inside the constructor, before the caller receives this object. The status
        		// code is not checked, so non-2xx responses also complete.
        		requestCallback.onComplete(this);
        	} else {
        		requestCallback.onError(message, false);
        	}
        }
	}
	
	/**
	 * Returns the HTTP response string body
	 * @return string
	 */
	public String getBody() {
		return body;
	}
	
	/**
	 * Returns the HTTP response content length
	 * @return long
	 */
	public Long getContentLength() {
		// The long is boxed on return, so this never yields null.
		return length;
	}
	
	/**
	 * Returns the HTTP response status code
	 * @return int
	 */
	public int getStatusCode() {
		return statusCode;
	}
}
