package com.mivelix.mobileads.data;

import java.io.Serializable;

/**
 * An ad server response, kept whole by ResponseSaver; ResponseData is the part of it that a
 * controller shows.
 */
public class ResponseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class ResponseData implements Serializable {
		private static final long serialVersionUID = 1L;
	}
}
