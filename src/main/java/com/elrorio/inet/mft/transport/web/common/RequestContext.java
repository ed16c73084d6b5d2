package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request side of a web request: its parameters, the HTTP session that holds the user's
 * service session and authentication, and the domain's messages.
 */
public class RequestContext {

    private static final String POST_METHOD = "POST";

    private final HttpServletRequest request;
    private final Map<String, String> parameters = new HashMap<String, String>();

    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public String getParameter(String name) {
        String value = parameters.get(name);
        return value != null ? value : request.getParameter(name);
    }

    /**
     * Every value of the parameter: the one set with {@link #setParameter(String, String)}, else the request's.
     */
    public String[] getParameters(String name) {
        String value = parameters.get(name);
        return value != null ? new String[] {value} : request.getParameterValues(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }

    /**
     * The command a request names: the last segment of its path within the application, less its extension.
     */
    public String getCommandName() {
        String path = new UrlPathHelper(request).getPathWithinApplication();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot != -1 ? name.substring(0, dot) : name;
    }

    public ConnectionContext2 getSession() {
        return (ConnectionContext2) getHttpSessionAttribute(ConnectionContext.class.getName());
    }

    public void setSession(ConnectionContext session) {
        setHttpSessionAttribute(ConnectionContext.class.getName(), session);
    }

    public void closeSession() {
        ConnectionContext session = getSession();
        removeHttpSessionAttribute(ConnectionContext.class.getName());
        removeHttpSessionAttribute(AuthToken.class.getName());
        if (session != null) {
            session.disconnect();
        }
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(AuthToken.class.getName());
    }

    public void setAuthentication(AuthToken token) {
        setHttpSessionAttribute(AuthToken.class.getName(), token);
    }

    public Object getHttpSessionAttribute(String name) {
        HttpSession session = request.getSession(false);
        return session != null ? session.getAttribute(name) : null;
    }

    public void setHttpSessionAttribute(String name, Object value) {
        request.getSession(true).setAttribute(name, value);
    }

    public void removeHttpSessionAttribute(String name) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(name);
        }
    }

    /**
     * The messages of the signed-in user's domain in the request's language, or <code>null</code>.
     */
    public TaggedProperties getDomainResources() {
        AuthToken token = getAuthentication();
        if (token == null) {
            return null;
        }
        UiToken uiToken = (UiToken) getHttpSessionAttribute(UiToken.class.getName());
        boolean appletUi = uiToken != null && uiToken.isAppletUi();
        return new GetDomainResourcesRequest(FrontController.EVENT_CONTEXT, token.getDomain(), request.getLocale(), appletUi)
                .fire().getResources();
    }

    /**
     * The domain's message of the given key, formatted with the arguments; the key itself where the domain has none.
     */
    public String getMessage(String key, Object... args) {
        TaggedProperties resources = getDomainResources();
        String pattern = resources != null ? resources.getProperty(key) : null;
        return MessageFormat.format(pattern != null ? pattern : key, args);
    }
}
