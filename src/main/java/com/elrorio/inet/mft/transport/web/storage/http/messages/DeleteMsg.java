/*
 * Represents a delete request that may name several paths. Two labels decoded at class load serve
 * as the message name and as the prefix of the parameter text, which lists the inherited
 * getPathes() entries.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {
	private static final String[] decodedLabels;

    public DeleteMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
    	super(requestContext, responseContext);
    }
	public String getName() {
		return decodedLabels[1];
	}
	/**
	 * Builds the prefix label followed by each path, with the separator literal placed only before
	 * the second and later entries; paths {a, b} give label, a, separator, b. A null path array
	 * leaves only the label.
	 */
	public String getParametersString() {
		StringBuffer result = new StringBuffer(decodedLabels[0]);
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
		((DeleteMsg$Handler)handler).handle(this);
	}

	static {
		decodedLabels = new String[2];
		decodedLabels[0] = decodeString(decodeToChars(""));
		decodedLabels[1] = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x3d;
		return buf;
	}
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x3d :
					((i % 5 == 3) ? 0x6e :
					(((i % 5 == 2) ? 0x0b : ((i % 5 == 1) ? 0x57 : 0x55)))
			)));
		}
		return new String(buf).intern();
	}

}
