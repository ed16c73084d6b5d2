/*
 * Carries a request naming a recipient, a message text, an expiry value and a list of paths, plus
 * the Domain passed at construction. The three parameter names and two labels are decoded at class
 * load. The getters read parameters from the request context on each call instead of caching them,
 * and accept dispatches to the nested EmailFileGenerateMsg$Handler interface.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class EmailFileGenerateMsg extends WebHttpMsg {
	private final static String PARAM_RECIPIENT;
	private final static String PARAM_MESSAGE;
	private final static String PARAM_EXPIRES;
	private final Domain domain;
	private static final String[] decodedLabels;  
	
    public EmailFileGenerateMsg(RequestContext requestContext, ResponseContext responseContext, Domain domain) {
		super(requestContext, responseContext);
		Assert.notNull(domain);
		this.domain = domain;
    }
	
	public String getName() {
		return decodedLabels[0];
	}
	public Domain getDomain() {
		return domain;
	}
	public String getRecipient() {
		return requestContext.getParameter(PARAM_RECIPIENT);
	}
	public String getExpires() {
		return requestContext.getParameter(PARAM_EXPIRES);
	}
	public String getMessage() {
		return requestContext.getParameter(PARAM_MESSAGE);
	}
	/**
	 * Puts label 1 first, then the paths with the separator only between entries. A null array
	 * yields just the label, and a single path yields the label plus that path with no separator.
	 */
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
		((EmailFileGenerateMsg$Handler)handler).handle(this);
	}

	/**
	 * Handles events of type EmailFileGenerateMsg.
	 */
	public static interface EmailFileGenerateMsg$Handler extends EventHandler {
		void handle(EmailFileGenerateMsg message);
	}
	static {
		PARAM_RECIPIENT = decodeString(decodeToChars(""));
		PARAM_MESSAGE = decodeString(decodeToChars(""));
		PARAM_EXPIRES = decodeString(decodeToChars(""));
		decodedLabels = new String[2];
		decodedLabels[0] = decodeString(decodeToChars(""));
		decodedLabels[1] = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x4f;
		return buf;
	}
	/**
	 * Indexes 0, 5, 10 and so on use key 0x7d, and indexes 4, 9 and so on use 0x4f.
	 */
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x4f :
					((i % 5 == 3) ? 0x09 :
					(((i % 5 == 2) ? 0x1b : ((i % 5 == 1) ? 0x58 : 0x7d)))
			)));
		}
		return new String(buf).intern();
	}

}
