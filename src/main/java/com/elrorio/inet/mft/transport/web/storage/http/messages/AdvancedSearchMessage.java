/*
 * Describes an advanced-search request as a message that wraps the request and response contexts,
 * reports a name fixed at class load, and passes itself to a nested Handler. The name is built
 * once in the static block by XOR-ing the characters of a literal against a repeating five-value
 * key and interning the result.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AdvancedSearchMessage extends WebMsg {
	private final static String nameText;
	
	public AdvancedSearchMessage(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}
	
	public String getName() {
		return nameText;
	}

	public String getParametersString() {
		return "";
	}
	
	/**
	 * A handler that does not implement the nested Handler fails here with ClassCastException.
	 */
	public void accept(EventHandler handler) {
		((Handler)handler).handle(this);		
	}

	/**
	 * Handles events of type AdvancedSearchMessage.
	 */
	public static interface Handler extends EventHandler {
		void handle(AdvancedSearchMessage message);
	}
	static {
		nameText = decodeString(toCharBuffer(""));
	}
	private static char[] toCharBuffer(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x33;
		return buf;
	}
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x33 :
					((i % 5 == 3) ? 0x75 :
					(((i % 5 == 2) ? 0x7A : ((i % 5 == 1) ? 0x1 : 0x2b)))
			)));
		}
		return new String(buf).intern();
	}

}
