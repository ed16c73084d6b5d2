package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * Advises that the request could not be processed.
 *
 */
public class RequestFailure extends Request.RequestException {
	public RequestFailure(Request request, String text) {
		super(request, text);
	}
}
