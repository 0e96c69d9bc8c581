// Stand-in for the Facebook SDK's Response (the Graph server is not rebuilt): it carries the error
// only, as no server sends a graph object back.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final FacebookRequestError error;

	Response(FacebookRequestError error) {
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return null;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
