/*
 * Turns multipart requests into MultipartHttpServletRequest wrappers and passes them down the
 * chain, using a MultipartResolver chosen by class name in the filter configuration. init creates
 * the resolver and sets its maximum upload size and temporary directory. doFilterInternal wraps
 * the request, forwards to a configured error page when parsing fails, and always asks the
 * resolver to clean up a wrapped request afterwards.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter extends OncePerRequestFilter {

    private static final String RESOLVER_CLASS_PARAM = decodeString(decodeChars(""));
    private static final String MAX_UPLOAD_SIZE_PARAM = decodeString(decodeChars(""));
    private static final String UPLOAD_TMP_DIR_PARAM  = decodeString(decodeChars(""));
    private static final String ERROR_PAGE_PARAM      = decodeString(decodeChars(""));

    private static final String SERVLET_TMP_DIR_KEY = decodeString(decodeChars(""));

    /**
     * Passed to the resolver when no valid maximum is configured.
     */
    private static final long DEFAULT_UPLOAD_SIZE = -1;

    private MultipartResolver resolver;
    private String            errorPage;

    public void init(FilterConfig config) throws ServletException {
        int filterCount = OncePerRequestFilter.filterCount;
        try {
            // get resolver impl
            String resolverClass = config.getInitParameter(RESOLVER_CLASS_PARAM);
            // The named class must implement MultipartResolver and have an accessible no-argument
            // constructor. A missing parameter, an unknown class or a wrong type all end as a
            // ServletException from the catch below.
            resolver = (MultipartResolver) Class.forName(resolverClass).newInstance();

            // init resolver props
            resolver.setMaxUploadSize(getMaxUploadSize(config));
            resolver.setUploadTempDir(getUploadTempDir(config));
            errorPage = config.getInitParameter(ERROR_PAGE_PARAM);
        } catch (Exception e) {
            throw new ServletException(e);
        }
        if (AbstractEvent.eventCount != 0) {
            filterCount++;
            OncePerRequestFilter.filterCount = filterCount;
        }
    }


    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            // The wrapper replaces the local variable, so both the chain and the finally block see
            // it. If resolveMultipart throws, the original request stays in place and cleanup does
            // nothing.
            if (resolver.isMultipart(request)) {
                request = resolver.resolveMultipart(request);
            }

            chain.doFilter(request, response);
        } catch (MultipartException e) {
            logMultipartError(e);
            handleMultipartError(request, response);
        } finally {
            cleanupMultipart(request);
        }
    }

    private void handleMultipartError(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        RequestDispatcher dispatcher = request.getRequestDispatcher(errorPage);
        // When the container returns no dispatcher for the path, this fails with a
        // ServletException whose message is errorPagePrefix followed by the configured page.
        if (dispatcher == null) throw new ServletException(errorPagePrefix + errorPage);
        dispatcher.forward(request, response);
    }

    private void cleanupMultipart(HttpServletRequest request) {
        if (request instanceof MultipartHttpServletRequest) {
            resolver.cleanupMultipart((MultipartHttpServletRequest) request);
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for a missing parameter as well as for text like
     * 10MB, so both fall back to DEFAULT_UPLOAD_SIZE.
     */
    private long getMaxUploadSize(FilterConfig config) {
        try {
            return Long.parseLong(config.getInitParameter(MAX_UPLOAD_SIZE_PARAM));
        } catch (NumberFormatException e) {
            return DEFAULT_UPLOAD_SIZE;
        }
    }

    /**
     * The upload-directory init parameter wins. Otherwise the directory the servlet context stores
     * under SERVLET_TMP_DIR_KEY is used, which may be null.
     */
    private File getUploadTempDir(FilterConfig config) {
        String dir = config.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        File srvTmpDir = (File) config.getServletContext().getAttribute(SERVLET_TMP_DIR_KEY);
        return dir != null ? new File(dir) : srvTmpDir;
    }

    /**
     * Logs at WARNING through an anonymous logger, keeping the stack trace.
     */
    private void logMultipartError(Throwable throwable) {
        Logger l = Logger.getAnonymousLogger();
        l.log(Level.WARNING, throwable.getMessage(), throwable);
    }

    private static final String errorPagePrefix = decodeString(decodeChars(""));


    private static char[] decodeChars(String obf) {
        char[] result = obf.toCharArray();
        if (result.length == 1) result[0] ^= 34;
        return result;
    }


    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] = (char) (chars[i] ^ new int[]{56, 62, 48, 27, 34}[i % 5]);
        return new String(chars).intern();
    }

}
