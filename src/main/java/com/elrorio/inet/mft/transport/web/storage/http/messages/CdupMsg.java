/*
 * Turns a go-to-parent request into a CwdMsg by writing the parent-directory marker from
 * VirtualPathUtils into the request parameters before the CwdMsg constructor runs. The parameter
 * name is decoded once at class load with the same per-position XOR scheme as its siblings.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.vfs.VirtualPathUtils;

public class CdupMsg extends CwdMsg {
	final static String parameterName;  
	
    public CdupMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
    	super(addParameters(requestContext), responseContext);
    }
    /**
     * Static so it can run inside the super(...) argument, before the superclass constructor; it
     * changes and returns the very context the caller passed in.
     */
    private static RequestContext addParameters(RequestContext requestContext) {
    	requestContext.setParameter(parameterName, VirtualPathUtils.parentDir());
    	return requestContext;
    }
	static {
		parameterName = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x1b;
		return buf;
	}
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x1b :
					((i % 5 == 3) ? 0x5a :
					(((i % 5 == 2) ? 0x6a : ((i % 5 == 1) ? 0x6b : 0x5a)))
			)));
		}
		return new String(buf).intern();
	}
	
}
