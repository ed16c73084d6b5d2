package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventContext;

/**
 * Base of the commands of the HTML web client: the file or files a command acts on come as request parameters.
 */
public abstract class WebHttpMsg extends WebMsg {

	protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	protected WebHttpMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext) {
		super(connectionContext, requestContext, responseContext);
	}

	/**
	 * The session the command runs in.
	 */
	public EventContext getEventContext() {
		return getContext();
	}

	/**
	 * The path the command names (the parameter that {@link CdupMsg} sets), or <code>null</code>.
	 */
	public String getPath() {
		return requestContext.getParameter(CdupMsg.parameterName);
	}

	/**
	 * Every path the command names, or <code>null</code>.
	 */
	public String[] getPathes() {
		return requestContext.getParameters(CdupMsg.parameterName);
	}

	public String getParametersString() {
		return "";
	}
}
