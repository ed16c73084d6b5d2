package com.elrorio.inet;

import com.elrorio.util.event.Request;

/**
 * Thrown by an access handler that refuses a client.
 */
public class AccessDeniedException extends RequestFailure {
    public AccessDeniedException(Request request, String text) {
        super(request, text);
    }
}
