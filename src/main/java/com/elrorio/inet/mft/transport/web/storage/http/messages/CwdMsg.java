/*
 * Represents a change-directory request whose name and parameter label are decoded into a two-slot
 * array at class load, while the target path comes from the inherited getPath(). accept hands the
 * message to a CwdMsg$Handler, so the handler receives the concrete type.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CwdMsg extends WebHttpMsg {
	private final static String[] decodedNames;
	
    public CwdMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
    	super(requestContext, responseContext);
    }
	
	public String getName() {
		return decodedNames[0];
	}
	/**
	 * If getPath() is null, string concatenation puts the text "null" after the label.
	 */
	public String getParametersString() {
		return decodedNames[1] + getPath();
	}
	protected void accept(EventHandler handler) {
		((CwdMsg$Handler)handler).handle(this);
	}

	static {
		decodedNames = new String[2];
		decodedNames[0] = decodeString(decodeToChars(""));
		decodedNames[1] = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x78;
		return buf;
	}
	/**
	 * Each char is XOR-ed with a key picked by index mod 5; for example, index 7 gives 7 % 5 = 2,
	 * so key 0x43.
	 */
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x78 :
					((i % 5 == 3) ? 0x38 :
					(((i % 5 == 2) ? 0x43 : ((i % 5 == 1) ? 0x19 : 0x34)))
			)));
		}
		return new String(buf).intern();
	}

}
