/*
 * Base controller servlet that sets caching headers and then delegates to handleRequest, rendering
 * the View it returns. During init it gets the application's EventContext through WebTools from
 * the servlet context, and init fails with a ServletException if there is none; destroy clears it
 * again. Caching depends on cacheSeconds: a positive value sets expiry headers for that many
 * seconds, zero sends headers that prevent caching, and a negative value, the default, adds no
 * cache headers. Two flags, both on by default, decide whether the Expires and Cache-Control
 * headers are written.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractController extends AbstractServlet implements Controller {

    private static final String METHOD_GET = decodeString(decodeChars(""));
    private static final String METHOD_POST = decodeString(decodeChars(""));
    private static final String HEADER_PRAGMA = decodeString(decodeChars(""));
    private static final String HEADER_EXPIRES = decodeString(decodeChars(""));
    private static final String HEADER_CACHE_CONTROL = decodeString(decodeChars(""));

    /**
     * Only valid between init and destroy; subclasses read it through getApplicationContext.
     */
    private EventContext applicationContext;
    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    private int cacheSeconds;

    public static int controllerCount;

    private static final String[] encodedStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The servlet context must already be known to WebTools before this servlet initialises;
        // the null check below turns a missing application context into a failed init.
        this.applicationContext = WebTools.getWebAppContext(config.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(encodedStrings[4]);
        }
    }

    @Override
    public void destroy() {
        this.applicationContext = null;
        super.destroy();
    }

    /**
     * These defaults apply to every subclass: both header kinds on, and cacheSeconds -1, so no
     * cache headers are written unless a subclass changes it.
     */
    protected AbstractController(Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }

    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    public void setUseExpiresHeader(boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    public void setUseCacheControlHeader(boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    public void setCacheSeconds(int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    protected EventContext getApplicationContext() {
        return this.applicationContext;
    }

    @Override
    protected void doService(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Headers are set before handleRequest runs and before the View renders, because rendering
        // may commit the response, and header changes after that are lost.
        applyCacheSeconds(res, this.cacheSeconds);
        handleRequest(req, res).render(req, res);
    }

    /**
     * Example: with seconds 60, Expires becomes the current time plus 60 * 1000 ms and
     * Cache-Control becomes its prefix followed by 60. With seconds 0 the no-caching headers are
     * written. With -1 neither branch runs.
     */
    protected final void applyCacheSeconds(HttpServletResponse response, int seconds) {
        if (seconds > 0) {
            cacheForSeconds(response, seconds);
            if (controllerCount == 0) {
                return;
            }
        }
        if (seconds == 0) {
            preventCaching(response);
        }
    }

    protected boolean isGetMethod(HttpServletRequest request) {
        return METHOD_GET.equals(request.getMethod());
    }

    protected boolean isPostMethod(HttpServletRequest request) {
        return METHOD_POST.equals(request.getMethod());
    }

    private void cacheForSeconds(HttpServletResponse response, int seconds) {
        if (isUseExpiresHeader()) {
            // The multiplication uses a long (1000L) so that a large second count does not
            // overflow int before it is added to the millisecond clock.
            response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() + (seconds * 1000L));
        }
        if (isUseCacheControlHeader()) {
            response.setHeader(HEADER_CACHE_CONTROL, encodedStrings[3] + seconds);
        }
    }

    private void preventCaching(HttpServletResponse response) {
        response.setHeader(HEADER_PRAGMA, encodedStrings[0]);
        if (isUseExpiresHeader()) {
            // An Expires value of 1 ms after the epoch is a date far in the past, so clients treat
            // the response as already stale.
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            // setHeader first replaces any Cache-Control value, then addHeader appends a second
            // one, so the response carries two Cache-Control entries.
            response.setHeader(HEADER_CACHE_CONTROL, encodedStrings[2]);
            response.addHeader(HEADER_CACHE_CONTROL, encodedStrings[1]);
        }
    }

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 8;
      }
      return chars;
   }

   private static String decodeString(char[] str) {
      int e = str.length;
      for (int i = 0; e > i; i++) {
         str[i] ^= (char) switch (i % 5) {
            case 0 -> 's';
            case 1 -> '[';
            case 2 -> 'Q';
            case 3 -> 'y';
            default -> '\b';
         };
      }
      return new String(str).intern();
   }

}
