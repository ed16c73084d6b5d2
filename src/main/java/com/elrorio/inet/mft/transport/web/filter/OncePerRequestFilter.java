/*
 * Base for filters whose logic must run at most once per request, even when the same request
 * reaches the filter again, for example after a forward. doFilter checks a request attribute named
 * after the concrete class and passes skipped or already-marked requests straight on. Otherwise it
 * sets the mark before calling the subclass's doFilterInternal.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter implements Filter {

    protected static final String ALREADY_FILTERED_SUFFIX = decodeString(decodeChars(""));
    public static int filterCount;
    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        // Non-HTTP requests or responses fail these casts with ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        if(isAlreadyFiltered(httpRequest) || isSkipFiltering(httpRequest)) {
            filterChain.doFilter(request, response);
            if(filterCount == 0) {
                return;
            }
        }

        // The mark is set before doFilterInternal, so a nested dispatch of this request that
        // reaches the filter again is seen as already filtered.
        setAlreadyFiltered(httpRequest);
        doFilterInternal(httpRequest, httpResponse, filterChain);
    }

    /**
     * The mark is keyed by the runtime class name, so two different subclasses on one request
     * never block each other, while two instances of the same class share one mark.
     */
    protected String getAlreadyFilteredAttributeName() {
        return getClass().getName() + ALREADY_FILTERED_SUFFIX;
    }

    protected boolean isSkipFiltering(HttpServletRequest request) {
        return false;
    }

    protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException;

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(getAlreadyFilteredAttributeName()) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest request) {
        request.setAttribute(getAlreadyFilteredAttributeName(), Boolean.TRUE);
    }

    private static char[] decodeChars(String obf) {
        char[] result = obf.toCharArray();
        if (result.length == 1) result[0] ^= 64;
        return result;
    }


    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] = (char) (chars[i] ^ new int[]{31, 99, 85, 8, 64}[i % 5]);
        return new String(chars).intern();
    }

}
