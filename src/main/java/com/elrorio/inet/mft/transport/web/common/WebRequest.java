/*
 * Wraps one servlet request and response as an event that is dispatched to registered
 * WebRequest.Handler instances, and exposes the login-form inputs read through RequestContext. The
 * constructor builds a RequestContext and a ResponseContext around the raw objects. The getters
 * read parameters through that context and fall back to authentication or session state when a
 * parameter is absent. fire() runs the handlers, then calls assertHandled, and returns the same
 * instance so the caller can read getResponseResult().
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest extends AbstractEvent {

    /**
     * Parameter names read by the getters below; each is built once, at class initialisation, by
     * decodeString(decodeChars(...)).
     */
    private static final String DOMAIN_PARAM   = decodeString(decodeChars(""));
    private static final String LOGIN_PARAM    = decodeString(decodeChars(""));
    private static final String PASSWORD_PARAM = decodeString(decodeChars(""));
    private static final String CONTINUE_PARAM = decodeString(decodeChars(""));
    private static final String UI_PARAM       = decodeString(decodeChars(""));
    private static final String UI_VALUE_APPLET = decodeString(decodeChars(""));


    private final HttpServletRequest request;
    private final RequestContext requestContext;

    private final HttpServletResponse response;
    private final ResponseContext responseContext;

    public WebRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        Assert.notNull(request);
        this.request = request;
        // Each context is built once here and shared by every getter, so all reads of this request
        // go through the same RequestContext.
        requestContext = new RequestContext(this.request);
        Assert.notNull(response);
        this.response = response;
        responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    /**
     * Resolves the domain in order: the request parameter, then the domain of the current
     * AuthToken, else null. A non-null parameter always wins over the token.
     */
    public String getDomain() {
        String domain;
        domain = requestContext.getParameter(DOMAIN_PARAM);
        if (domain != null) return domain;
        AuthToken token = requestContext.getAuthentication();
        return token != null ? token.getDomain() : null;
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    /**
     * Never returns null: a missing password parameter yields an empty string, so callers can pass
     * it on without a null check.
     */
    public String getPassword() {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        return password != null ? password : "";
    }

    public String getContinuePath() {
        return requestContext.getParameter(CONTINUE_PARAM);
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * A UI parameter on this request decides outright, even when it names a different UI. Only
     * without one does the UiToken stored in the session under its class name decide. getSession()
     * creates a session if none exists.
     */
    public boolean isAppletUi() {
        String uiType = getUiType();
        if (uiType != null) return UI_VALUE_APPLET.equals(uiType);
        UiToken uiToken = (UiToken) request.getSession().getAttribute(UiToken.class.getName());
        return uiToken != null && uiToken.isAppletUi();
    }

    public boolean isHttpScheme() {
        return httpScheme.equalsIgnoreCase(request.getScheme());
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Runs iterateHandlers and then assertHandled, returning this so a caller can chain
     * getResponseResult().
     */
    public WebRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reaching this event must implement WebRequest.Handler; any other type fails
     * the cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static final String httpScheme = decodeString(decodeChars(""));


    private static char[] decodeChars(String obf) {
        char[] result = obf.toCharArray();
        if (result.length == 1) result[0] ^= 99;
        return result;
    }


    /**
     * Rewrites the array in place, combining each char with an entry of a five-value key picked by
     * index modulo 5. It then interns the result, so equal constants share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] = (char) (chars[i] ^ new int[]{60, 88, 79, 49, 99}[i % 5]);
        return new String(chars).intern();
    }

    /**
     * Callback used by fire(); handle receives the event and may call setHandled on it.
     */
    public interface Handler extends EventHandler {

        void handle(WebRequest request);

    }

}
