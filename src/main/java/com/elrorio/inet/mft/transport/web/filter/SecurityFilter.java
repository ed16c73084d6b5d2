/*
 * Servlet filter that passes a request on only when its path is excluded or its session holds an
 * auth token, and otherwise redirects it to HTTPS or to the login page. init reads the login page
 * and a whitespace-separated list of excluded path prefixes from the filter parameters, and
 * creates the HTTPS redirection helper on the application's event context; it must run before
 * doFilter. doFilter checks HTTPS redirection first, so a non-secure request is redirected
 * whenever the configuration asks for it, even when it is excluded or authenticated. destroy
 * unbinds the helper from configuration events.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter {

    private static final String LOGIN_PAGE_PARAM = decode(toChars(""));
    private static final String EXCLUDES_PARAM = decode(toChars(""));

    private String loginPage;
    /**
     * Synchronized set of path prefixes that skip the authentication check; after init it always
     * contains loginPage.
     */
    private Set<String> excludes;
    private SecurityFilter$HttpRedirection redirection;

    private static final String[] literals = new String[]{decode(toChars("")), decode(toChars(""))};

    public void init(FilterConfig filterConfig) throws ServletException {
        loginPage = filterConfig.getInitParameter(LOGIN_PAGE_PARAM);
        // The login page parameter is required, while the exclusion list may be absent.
        Assert.notNull(loginPage);

        excludes = parseExcludes(filterConfig.getInitParameter(EXCLUDES_PARAM));
        // Excluding the login page lets an unauthenticated user reach it, so the redirect to it is
        // not redirected again.
        excludes.add(loginPage);

        WebApplicationContext context = WebTools.getWebAppContext(filterConfig.getServletContext());
        if (context == null) {
            // init fails when no web application context is registered on the servlet context,
            // because the redirection helper needs its event context.
            throw new ServletException(literals[0]);
        }

        this.redirection = new SecurityFilter$HttpRedirection(context.getApplicationContext());
    }

    public void destroy() {
        excludes.clear();
        // Unbinds the helper from configuration events before the references are dropped.
        redirection.destroy();
        excludes = null;
        redirection = null;
    }

    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse,
                         FilterChain filterChain)
            throws ServletException, IOException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // Excluded or authenticated requests pass only when no HTTPS redirect is due, that is over
        // a secure connection or with redirection turned off.
        if (!needsHttpsRedirection(request) && (isExcluded(request) || isAuthenticated(request))) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        if (needsHttpsRedirection(request)) {
            redirect2Https(request, response);
            return;
        }

        // What remains is a request that is neither excluded nor authenticated and needs no HTTPS
        // redirect, so it goes to the login page.
        response.sendRedirect(response.encodeURL(getRedirectURL(request)));
    }

    private Set<String> parseExcludes(String whitelist) {
        Set<String> parsed = Collections.synchronizedSet(new HashSet<String>());

        if (whitelist != null) {
            // Default StringTokenizer delimiters split on whitespace, so "css js/lib" yields "css"
            // and "js/lib"; a null parameter gives an empty set.
            StringTokenizer reader = new StringTokenizer(whitelist);
            while (reader.hasMoreTokens()) {
                parsed.add(reader.nextToken());
            }
        }

        return parsed;
    }

    private boolean needsHttpsRedirection(HttpServletRequest request) {
        return !request.isSecure() && redirection.redirectHttp();
    }

    private void redirect2Https(HttpServletRequest request,
                                HttpServletResponse response) throws IOException {
        URL url = new URL(request.getRequestURL().toString());
        response.sendRedirect(response.encodeURL(new URL(literals[1], redirection.getHost(url.getHost()), redirection.getPort(), url.getFile()).toString()));
    }

    private String getRedirectURL(HttpServletRequest request) {
        UrlPathHelper helper = new UrlPathHelper(request);
        // Starting from the context path makes the login page resolve inside this application, and
        // the original query string is carried over when present.
        StringBuffer url = new StringBuffer(helper.getContextPath());
        if (!loginPage.startsWith("")) {
            url.append("");
        }
        url.append(loginPage);
        if (request.getQueryString() != null) {
            url.append("").append(request.getQueryString());
        }

        return url.toString();
    }

    private boolean isAuthenticated(HttpServletRequest request) {
        // getSession() creates a session when none exists, so a request without one gets a new,
        // empty session here.
        return request.getSession().getAttribute(AuthToken.class.getName()) != null;
    }

    private boolean isExcluded(HttpServletRequest request) {
        String path = getPathWithinApplication(request);
        for (String exclude : excludes) {
            // Each exclude gets a leading slash, so "login.jsp" and "/login.jsp" match the same
            // paths, and the plain prefix test lets "/img" also match "/images/a.png".
            String prefix = exclude.startsWith("/") ? exclude : "/" + exclude;
            if (path.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    private static String getPathWithinApplication(HttpServletRequest request) {
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // Null parts become empty, so servlet path "/app" with path info "/x" gives "/app/x",
        // which leaves out the context path.
        return (servletPath != null ? servletPath : "") + (pathInfo != null ? pathInfo : "");
    }

    // First step of decoding an encoded string literal
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Second step of decoding: XOR with a repeating five-value key
    private static String decode(char[] input) {
        int i = input.length;
        for (int j = 0; i> j; j++) {
            input[j] ^= (char) (j % 5 == 0 ? 44 :
                    j % 5 == 1 ? ']' :
                            j % 5 == 2 ? 'B' :
                                    j % 5 == 3 ? 'J' :
                                            99);
        }
        return new String(input).intern();
    }
}
