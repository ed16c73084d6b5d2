/*
 * RequestException that only passes the rejected request to its superclass constructor.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class RequestRejectedException extends RequestException {
    
    public RequestRejectedException(Request request) {
        super(request);
    }
    
}
