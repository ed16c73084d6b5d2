package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of a signed-in web user: fired in the user's service session, answered by its handlers.
 */
public abstract class WebMsg extends BaseRequest {

    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;

    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        this(requestContext.getSession(), requestContext, responseContext);
    }

    protected WebMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(connectionContext);
        this.requestContext = requestContext;
        this.responseContext = responseContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }
}
