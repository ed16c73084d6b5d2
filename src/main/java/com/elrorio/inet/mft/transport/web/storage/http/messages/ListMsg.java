/*
 * Represents a directory-listing request with a name decoded once at class load and no parameter
 * text of its own, so getParametersString comes from WebHttpMsg. accept passes the message to a
 * ListMsg$Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {
	private final static String nameText;
	public static boolean stopPathLoop = false;
	
    public ListMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }
	
	public String getName() {
		return nameText;
	}
	
	protected void accept(EventHandler handler) {
		((ListMsg$Handler)handler).handle(this);
	}

	static {
		nameText = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x4;
		return buf;
	}
	/**
	 * XORs index i with one of five keys chosen by i % 5; for example, index 3 uses 0x50 and index
	 * 4 uses 0x4. Interning makes equal results share one String.
	 */
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x4 :
					((i % 5 == 3) ? 0x50 :
					(((i % 5 == 2) ? 0x60 : ((i % 5 == 1) ? 0xd : 0x2d)))
			)));
		}
		return new String(buf).intern();
	}

}
