package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

/**
 * WebTools - utility class, which contains non-web-spec
 * related helping utility methods.
 * 
 */
@SuppressWarnings({"ConstantConditions"})
public class WebTools {


    private static final String[] decodedStrings = new String[]{
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble("")),
    unscramble(scramble(""))};


    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String INCLUDE_PATH_INFO_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String FORWARD_REQUEST_URI_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String FORWARD_PATH_INFO_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String FORWARD_QUERY_STRING_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static final String REQUEST_SCOPE_SUFFIX = unscramble(scramble("")); //$NON-NLS-1$

    public static final String TEMPDIR_CONTEXT_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    private static final String RESPONSE_RESULT_ATTRIBUTE = unscramble(scramble("")); //$NON-NLS-1$

    public static int counter;

    /**
     * Returns <code>TaggedProperties</code> filled with all
     * resources taken from the bundle, which is specified by a
     * context init parameter in <code>web.xml</code>.
     * Also - updates <code>JSTL-aware</code> properties and returns that
     * instance of properties.
     *
     * @param request      <code>HttpServletRequest</code> instance
     * @param applicationProps applicationProps instance
     * @return application-filled <code>TaggedProperties</code>
     */
    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties applicationProps) {
        String baseName = request.getSession().getServletContext().getInitParameter(decodedStrings[0]);
        if (baseName != null) {
            ResourceBundle bundle = ResourceBundle.getBundle(baseName, request.getLocale(),
                    Thread.currentThread().getContextClassLoader());
            applicationProps.setDefaults(new TaggedProperties(bundle));
        }
        return applicationProps;
    }

    /**
     * Stores a <code>LocalizationContext</code> built from the given properties
     * and the request locale, together with the locale itself, as request attributes.
     *
     * @param request      <code>HttpServletRequest</code> instance
     * @param applicationProps application properties <code>LocalizationContext</code>
     *                     references to
     */
    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties applicationProps) {
        int i = counter;
        Locale currentLocale = request.getLocale();
        LocalizationContext context = new LocalizationContext(applicationProps.asResourceBundle(), currentLocale);
        request.setAttribute(decodedStrings[0], context);
        request.setAttribute(decodedStrings[2], currentLocale);
        request.setAttribute(decodedStrings[3], context);
        request.setAttribute(decodedStrings[1], currentLocale);
        if (i != 0)
            AbstractEvent.dispatchDepth++;
    }

    /**
     * Sets the forward request attributes from the values of the passed
     * request, leaving attributes that are already set untouched.
     *
     * @param request <code>HttpServletRequest</code> instance
     */
    public static void setForwardRequestAttributes(HttpServletRequest request) {
        int i = counter;
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if (AbstractEvent.dispatchDepth != 0) {
            i++;
            counter = i;
        }
    }

    /**
     * Sets the request's hashtable value of certain <code>String name</code> property to the given
     * <code>Object object</code> value, if that hashtable does not contain value of that
     * <code>String name</code> property.
     *
     * @param request request, on which setting has been performed
     * @param name    property name, which has an <code>Object value</code>value
     * @param value   property <code>name</code> value
     */
    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String name, Object value) {
        if (request.getAttribute(name) == null)
            request.setAttribute(name, value);

    }

    /**
     * Checks whether passed request is an include request
     * or not.
     *
     * @param request <code>HttpServletRequest</code> instance
     * @return <code>true</code> if request is included and
     *         <code>false</code> if not
     */
    public static boolean isIncludeRequest(HttpServletRequest request) {
        return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    /**
     * Checks whether passed request is a forwarded request
     * or not.
     *
     * @param request <code>HttpServletRequest</code> instance
     * @return <code>true</code> if request is forwarded and
     *         <code>false</code> if not
     */
    public static boolean isForwardRequest(HttpServletRequest request) {
        return request.getAttribute(FORWARD_REQUEST_URI_ATTRIBUTE) != null;
    }

    /**
     * @param servletContext servlet context, which contains new <code>WebApplicationContext</code>
     *                       instance
     * @return application context instance
     */
    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        return (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    /**
     * @param request <code>HttpServletRequest</code> instance
     * @return application context instance
     */
    public static WebApplicationContext getWebAppContext(HttpServletRequest request) {
        return getWebAppContext(request.getSession().getServletContext());
    }

    /**
     * @param request <code>HttpServletRequest</code> instance
     * @return application response result instances
     *
     * @see ResponseResult
     */
    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    /**
     * @param servletContext servlet context
     * @return temporary directory stored in the servlet context. If there
     *         is no such attribute - returns null. Attributes under application
     *         scope.
     *
     * @see ServletContext#getAttribute(String)
     */
    public static File getTempDirectory(ServletContext servletContext) {
        Object tempdirAttribute = servletContext.getAttribute(TEMPDIR_CONTEXT_ATTRIBUTE);
        return (File) tempdirAttribute;
    }

    /**
     * Obtains cookie with specified cookie name
     *
     * @param cookieName cookie name, by which specified cookie value will be obtained
     * @param request    <code>HttpServletRequest</code> instance
     * @return HTTP Cookie object with specified cookie name or <code>null</code>
     */
    public static Cookie getCookie(String cookieName, HttpServletRequest request) {
        int i = counter;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(cookieName)) {
                    return cookie;
                }
                if (i != 0)
                    break;
            }
        }
        return null;
    }

    /**
     * Obtains value of cookie with specified cookie name
     *
     * @param cookieName    cookie name, by which specified cookie value will be obtained
     * @param request       <code>HttpServletRequest</code> instance
     * @param defaultValue  default value in case of cookie was not found
     * @return value of HTTP Cookie object with specified cookie name or value
     *         <code>defaultValue</code>
     */
    public static String getCookieValue(String cookieName, HttpServletRequest request, String defaultValue) {
        Cookie cookie = getCookie(cookieName, request);
        return cookie != null ? cookie.getValue() : defaultValue;
    }

    private static char[] scramble(String clearString) {
        char[] chars =  clearString.toCharArray();
        if (chars.length == 1)
        chars[0] ^= 79;
        return chars;

    }

    private static String unscramble(char[] chars) {
        char [] _chars = chars;
        for (int i = 0; i < _chars.length; i++) {
            _chars[i] = (char) (_chars[i] ^ (i % 5 == 0 ? 96 : i % 5 == 1 ? 58 : i % 5 == 2 ? 23 : i % 5 == 3 ? 26 : 79));
        }
        return new String(_chars).intern();
    }

}
