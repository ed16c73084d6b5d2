package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionTimeoutFilter extends OncePerRequestFilter {

    public static final String EXPIRED_SESSION_REQUEST_KEY = decode(toChars(""));

    private static final String COOKIE_NAME = "";
    private static final String COOKIE_PATH = "";

    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain chain)
            throws IOException, ServletException {
        if (isSessionTimedOut(request)) {
            setSessionExpiredCookie(response);
        }

        if (isExpiredSessionRequest(request)) {
            clearSessionExpiredCookie(response);
            request.setAttribute(EXPIRED_SESSION_REQUEST_KEY, Boolean.TRUE);
        }

        chain.doFilter(request, response);
    }

    private boolean isSessionTimedOut(HttpServletRequest request) {
        return (request.getRequestedSessionId() != null) && !request.isRequestedSessionIdValid();
    }

    private boolean isExpiredSessionRequest(HttpServletRequest request) {
        Cookie c = WebTools.getCookie(COOKIE_NAME, request);
        return (c != null) ? Boolean.valueOf(c.getValue()).booleanValue() : false;
    }

    private void setSessionExpiredCookie(HttpServletResponse response) {
        Cookie c = new Cookie(COOKIE_NAME, Boolean.TRUE.toString());
        c.setPath(COOKIE_PATH);
        response.addCookie(c);
    }

    private void clearSessionExpiredCookie(HttpServletResponse response) {
        Cookie c = new Cookie(COOKIE_NAME, null);
        c.setPath(COOKIE_PATH);
        c.setMaxAge(0);
        response.addCookie(c);
    }

    // First step of decoding an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u000e';
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String decode(char[] input) {
        int i = input.length;
        for (int j = 0; i> j; j++) {
            input[j] ^= (char) (j % 5 == 0 ? 'v' :
                    j % 5 == 1 ? ')' :
                            j % 5 == 2 ? '.' :
                                    j % 5 == 3 ? 'L' :
                                            '\u000e');
        }
        return new String(input).intern();
    }
}
