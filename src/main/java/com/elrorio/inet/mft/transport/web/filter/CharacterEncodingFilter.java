/*
 * Applies a configured character encoding to requests and responses before the rest of the chain
 * runs. The filter acts only when both an encoding and the force flag are configured; otherwise
 * every request passes through untouched.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter extends OncePerRequestFilter {

    private static final String ENCODING_PARAM       = decodeString(decodeChars(""));
    private static final String FORCE_ENCODING_PARAM = decodeString(decodeChars(""));

    private String encoding;
    private boolean forceEncoding;

    public void init(FilterConfig config) throws ServletException {
        this.encoding = config.getInitParameter(ENCODING_PARAM);
        this.forceEncoding = Boolean.valueOf(config.getInitParameter(FORCE_ENCODING_PARAM)).booleanValue();
    }

    public void destroy() {
        encoding = null;
        forceEncoding = false;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        // Skips unless an encoding is set and the force flag is true; a missing force parameter
        // reads as false.
        return encoding == null || !forceEncoding;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        // An encoding the client declared is kept; only an undeclared one is replaced. This must
        // happen before parameters or the body are read, or the servlet container ignores it.
        if (request.getCharacterEncoding() == null) {
            request.setCharacterEncoding(encoding);
        }
        response.setCharacterEncoding(encoding);
        chain.doFilter(request, response);
    }

    private static char[] decodeChars(String obf) {
        char[] result = obf.toCharArray();
        if (result.length == 1) result[0] ^= 8;
        return result;
    }


    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] = (char) (chars[i] ^ new int[]{23, 71, 122, 96, 8}[i % 5]);
        return new String(chars).intern();
    }

}
