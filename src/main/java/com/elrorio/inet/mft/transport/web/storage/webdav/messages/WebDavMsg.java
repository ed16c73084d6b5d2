package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Base of the WebDAV methods: the resource a method acts on is the request's path.
 */
public abstract class WebDavMsg extends WebMsg {

    protected WebDavMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return getRequest().getRequestURI();
    }
}
