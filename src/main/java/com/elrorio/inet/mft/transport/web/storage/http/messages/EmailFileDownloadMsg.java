/*
 * Represents a download-by-id request that carries a connection context and an event-context
 * domain alongside the request and response. The id is read on demand from a request parameter
 * whose name is decoded at class load. The parameter text is that id placed after a decoded label.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {
	private final static String PARAM_ID;
	private final EventContext domain;  
	private static final String[] decodedLabels;
	
    public EmailFileDownloadMsg(ConnectionContext connectionContext, RequestContext requestContext, ResponseContext responseContext, EventContext domain) {
		super(connectionContext, requestContext, responseContext);
		Assert.notNull(domain);
		this.domain = domain;
    }
	
	public String getName() {
		return decodedLabels[1];
	}
	public String getId() {
		return requestContext.getParameter(PARAM_ID);
	}
	public EventContext getDomain() {
		return domain;
	}
	public String getParametersString() {
		// If getId() is null, concatenation writes the text "null" after the label.
		return decodedLabels[0] + getId();
	}
	protected void accept(EventHandler handler) {
		((EmailFileDownloadMsg$Handler)handler).handle(this);
	}
	static {
		PARAM_ID = decodeString(decodeToChars(""));
		decodedLabels = new String[2];
		decodedLabels[0] = decodeString(decodeToChars(""));
		decodedLabels[1] = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x3b;
		return buf;
	}
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x3b :
					((i % 5 == 3) ? 0x44 :
					(((i % 5 == 2) ? 0x58 : ((i % 5 == 1) ? 0x7c : 0x1c)))
			)));
		}
		return new String(buf).intern();
	}

}
