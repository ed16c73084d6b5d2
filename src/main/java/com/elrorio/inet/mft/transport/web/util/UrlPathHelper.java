/*
 * Works out the URI, servlet path, context path and path info of one request. Each value comes
 * from a request attribute named in the strings table when that attribute is set, and from the
 * request's own getter otherwise. The request URI minus the context path gives the path within the
 * application. That path minus the servlet path gives the path within the servlet mapping.
 * lookupPathForRequest falls back to the application path when the mapping path is empty.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

	private HttpServletRequest request;

	public UrlPathHelper(HttpServletRequest request) {
		Assert.notNull(request);
		this.request = request;
	}

	public String getRequestUri() {
		// Everything from the first ';' onward is cut off, for example "/app/a;jsessionid=x"
		// becomes "/app/a".
		String uri = (String) request.getAttribute(strings[3]);
		if (uri == null) {
			uri = request.getRequestURI();
		}
		int index = uri.indexOf(';');
		return index != -1 ? uri.substring(0, index) : uri;
	}

	public String getServletPath() {
		String servletPath = (String) request.getAttribute(strings[1]);
		return servletPath != null ? servletPath : request.getServletPath();
	}

	public String getContextPath() {
		String contextPath = (String) request.getAttribute(strings[2]);
		return contextPath != null ? contextPath : request.getContextPath();
	}

	public String getPathInfo() {
		String pathInfo = (String) request.getAttribute(strings[0]);
		return pathInfo != null ? pathInfo : request.getPathInfo();
	}

	public String getPathWithinServletMapping() {
		String pathWithinApp = getPathWithinApplication();
		String servletPath   = getServletPath();
		// For example, an application path of "/files/list" with servlet path "/files" gives
		// "/list". When the servlet path is not a prefix, the servlet path itself is returned.
		if (pathWithinApp.startsWith(servletPath)) {
			return pathWithinApp.substring(servletPath.length());
		} else {
			return servletPath;
		}
	}

	public String getPathWithinApplication() {
		String contextPath = getContextPath();
		String requestUri  = getRequestUri();
		// The prefix test ignores case, but the cut uses the context path's length. For example,
		// context "/App" with URI "/app/x" gives "/x".
		if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
			return requestUri.substring(contextPath.length());
		} else {
			return requestUri;
		}
	}

	public String lookupPathForRequest() {
		String pathWithinServletMapping = getPathWithinServletMapping();
		// The mapping path is empty when the servlet path covers the whole path. For example,
		// "/files" with servlet path "/files" gives "", so "/files" is returned instead.
		return "".equals(pathWithinServletMapping) ? getPathWithinApplication() : pathWithinServletMapping;
	}

	
	private static final String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))}; 
	/**
	 * A one-character input is XORed with ':' (58) before xorDecode; other lengths are returned
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
                chars[0] ^= ':';
        }
        return chars;
}

// Decodes an obfuscated string constant with a repeating five-character XOR key.
private static String xorDecode(char [] chars) {
       char[] charsArray = chars;
       // Each position is XORed with the key for i % 5, changing the array in place before it is
       // interned.
       for (int i = 0; i < charsArray.length; i++) {
               int key;
               switch (i % 5) {
                       case 0: key = 79; break;
                       case 1: key = 124; break;
                       case 2: key = 94; break;
                       case 3: key = 42; break;
                       default: key = 58; break;
               }
               charsArray[i] ^= key;
       }
       return new String(chars).intern();
}
	
}
