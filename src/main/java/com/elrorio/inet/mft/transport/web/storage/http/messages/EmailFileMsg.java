/*
 * Carries an email-a-file request: recipients, sender, subject, message text and expiry come from
 * request parameters, and the files come from the inherited getPathes(). Parameter names, the
 * address separator and two labels are decoded into static fields at class load. The Domain is not
 * passed in; it is found two enclosing levels above the message's event context.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EmailFileMsg extends WebHttpMsg {
	private final static String PARAM_TO_ADDRESS;
	private final static String PARAM_FROM_ADDRESS;
	private final static String PARAM_SUBJECT;
	private final static String PARAM_MESSAGE;
	private final static String PARAM_EXPIRES;
	private final static String EMAIL_SEPARATOR;
	private static final String[] decodedLabels;  

    public EmailFileMsg(RequestContext requestContext, ResponseContext responseContext) {
    	super(requestContext, responseContext);
    }

    /**
     * Walks two getEnclosedContext() levels and casts the result. A null first level makes the
     * second call throw NullPointerException, and a non-Domain result throws ClassCastException.
     */
    public Domain getDomain() {
		return (Domain)getEventContext().getEnclosedContext().getEnclosedContext(); 
	}
	
	public String getName() {
		return decodedLabels[0];
	}
	/**
	 * Splits the raw parameter on the decoded separator. A missing parameter gives an empty array,
	 * so callers can loop without a null check.
	 */
	public String[] getToAddresses() {
		String param = requestContext.getParameter(PARAM_TO_ADDRESS);
		return param != null ? StringTools.split(param, EMAIL_SEPARATOR, false) : new String[0];
	 }
	public String getFromAddress() {
		return requestContext.getParameter(PARAM_FROM_ADDRESS);
	}
	public String getSubject() {
		return requestContext.getParameter(PARAM_SUBJECT);
	}
	public String getMessage() {
		return requestContext.getParameter(PARAM_MESSAGE);
	}
	public String getExpires() {
		return requestContext.getParameter(PARAM_EXPIRES);
	}
	public String getParametersString() {
		StringBuffer result = new StringBuffer(decodedLabels[1]);
		 String[] pathes = getPathes();
		 if (pathes != null) {
			for (int i = 0; i < pathes.length; ++i) {
				if (i > 0) {
					result.append("");
				}
				result.append(pathes[i]);
			}
		 } 
		 return result.toString();
	}
	protected void accept(EventHandler handler) {
		((EmailFileMsg$Handler)handler).handle(this);
	}

	static {
		PARAM_TO_ADDRESS = decodeString(decodeToChars(""));
		PARAM_FROM_ADDRESS = decodeString(decodeToChars(""));
		EMAIL_SEPARATOR = decodeString(decodeToChars(""));
		PARAM_EXPIRES = decodeString(decodeToChars(""));
		PARAM_MESSAGE = decodeString(decodeToChars(""));
		PARAM_SUBJECT = decodeString(decodeToChars(""));
		decodedLabels = new String[2];
		decodedLabels[0] = decodeString(decodeToChars(""));
		decodedLabels[1] = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x63;
		return buf;
	}
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x63 :
					((i % 5 == 3) ? 0x5b :
					(((i % 5 == 2) ? 0x1b : ((i % 5 == 1) ? 0x10 : 0x4f)))
			)));
		}
		return new String(buf).intern();
	}

}
