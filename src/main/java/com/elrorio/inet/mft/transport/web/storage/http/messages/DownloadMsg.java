/*
 * Represents a file download whose path comes from the request parameters when present and
 * otherwise from the request URL. A UrlPathHelper built from the underlying request in the
 * constructor supplies that URL path. Three labels decoded at class load give the parameter
 * prefix, the charset name used for URL decoding, and the message name.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {
	private UrlPathHelper pathHelper;
	private static final String[] decodedLabels;

    public DownloadMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
		this.pathHelper = new UrlPathHelper(requestContext.getRequest());
    }
	
	public String getName() {
		return decodedLabels[2];
	}
	/**
	 * Falls back to the URL only when the inherited lookup yields null.
	 */
	public String getPath() {
		String result = super.getPath();
		return result != null ? result : 
			lookupPath();
	}
	public String getParametersString() {
		return decodedLabels[0] + getPath();
	}
	protected void accept(EventHandler handler) {
		((DownloadMsg$Handler)handler).handle(this);
	}
	/**
	 * Keeps the text after the last separator; when none is found, lastIndexOf gives -1 and
	 * substring(0) returns the whole decoded path. An unsupported charset is swallowed and null is
	 * returned.
	 */
	private String lookupPath() {
		try {
			String urlPath = pathHelper.lookupPathForRequest();
			String result = URLDecoder.decode(urlPath, decodedLabels[1]);
			int slash = result.lastIndexOf("");
			return result.substring(slash + 1);
		} catch (UnsupportedEncodingException e) {}
		return null;
	}

	static {
		decodedLabels = new String[3];
		decodedLabels[0] = decodeString(decodeToChars(""));
		decodedLabels[1] = decodeString(decodeToChars(""));
		decodedLabels[2] = decodeString(decodeToChars(""));
	}
	private static char[] decodeToChars(String input) {
		char[] buf = input.toCharArray();
		if (buf.length == 1) buf[0] ^= 0x5a;
		return buf;
	}
	private static String decodeString(char[] buf) {
		for (int i = 0, len = buf.length; i < len; i++) {
			buf[i] ^=
				((char) (
					(i % 5 == 4) ? 0x5a :
					((i % 5 == 3) ? 0x1d :
					(((i % 5 == 2) ? 0x45 : ((i % 5 == 1) ? 0x7 : 0x17)))
			)));
		}
		return new String(buf).intern();
	}

}
