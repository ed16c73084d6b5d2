/*
 * Serves the login page: doService turns off caching, wraps the servlet request and response in a
 * WebRequest bound to the shared EVENT_CONTEXT, and fires it. When firing throws, renderLoginView
 * sets an error key on the request's ResponseResult, chosen from the session-expiry attribute, the
 * HTTP method and the domain parameter. createLoginView then builds a JSTL view holding that
 * result and the web configuration flags, and renders it. Every parameter, attribute, view and
 * model name comes from the messages table that the static initializer builds once, before any
 * instance exists.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainResolver;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationQuery;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    /**
     * One context shared by every WebRequest this controller creates, across all instances.
     */
    public static final EventContext EVENT_CONTEXT =
            new CommonEventContext();
    private static final String PARAM_DOMAIN;


    static {
        // Fills a local array and hands it to messages only after all 17 slots are set. The
        // methods below read slots by position, so inserting or reordering entries shifts every
        // lookup.
        String[] strings = new String[17];
        PARAM_DOMAIN = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
         messages = strings;
    }

    private static final String[] messages;

    public FrontController() {
        // Slot 16 is the logger name; the static initializer has filled it before any constructor
        // runs.
        super(Logger.getLogger(messages[16]));
    }

    /**
     * This entry point always throws, so only doService produces output for this controller.
     */
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The cache lifetime of zero is applied first, before anything is rendered into the
        // response.
        applyCacheSeconds(response, 0);

        WebRequest webRequest =
                new WebRequest(EVENT_CONTEXT, request, response);
        try {
            // Both failure kinds end in the same login page. A HandleException is logged at FINE
            // without its stack trace; any other Throwable is logged at INFO with it.
            webRequest.fire();
        } catch (HandleException e) {
            logger.log(Level.FINE, messages[5]);
            renderLoginView(webRequest);
        } catch (Throwable e) {
            logger.log(Level.INFO, messages[6], e);
            renderLoginView(webRequest);
        }
    }

    private void renderLoginView(WebRequest webRequest) throws IOException, ServletException {
        // Error keys go on the request's own ResponseResult, which createLoginView later adds to
        // the view model.
        ResponseResult result = webRequest.getResponseResult();
        String domain = webRequest.getRequest().getParameter(PARAM_DOMAIN);
        // The session-expiry key is set first, and the POST branch below may then set another key
        // on the same result.
        if (isExpiredSessionRequest(webRequest)) {
            result.setErrorKey(messages[14]);
        }
        // Domain checks apply only to POST submissions.
        if (isPostMethod(webRequest.getRequest())) {
            if (isBadDomain(domain)) {
                // When the domain is bad, the key depends on the raw parameter: slot 15 when
                // StringTools.isValidString rejects it (null included), slot 13 otherwise.
                result.setErrorKey(StringTools.isValidString(domain) ? messages[13] : messages[15]);
                if (AbstractController.controllerCount != 0) {
                    result.setErrorKey(messages[12], new Object[]{getServiceName(webRequest)});
                }
            } else {
                // A resolvable domain gets the slot 12 key, with the service name from
                // getServiceName as its argument.
                result.setErrorKey(messages[12], new Object[]{getServiceName(webRequest)});
            }
        }

        // The view is built only after the error key is settled, because createLoginView attaches
        // the result object when it builds the view.
        View loginView = createLoginView(webRequest);
        loginView.render(webRequest.getRequest(), webRequest.getResponse());
    }

    private View createLoginView(WebRequest request) {
        // A new query loads the web configuration on every render; nothing is cached here.
        WebConfigurationQuery configurationLoader =
                new WebConfigurationQuery(getApplicationContext());
        WebConfiguration webConfiguration =
                configurationLoader.load().getWebConfiguration();
        View view = new JstlView(messages[11]).addObject(request.getResponseResult());
        // Stores whether a fresh UiSelectionRequest, fired against the application context, came
        // back denied.
        view.addObject(messages[10], Boolean.valueOf(new UiSelectionRequest(getApplicationContext()).fire().isDenied()));
        view.addObject(messages[7], webConfiguration.getLostPasswordEnabled());
        view.addObject(messages[9], webConfiguration.getDomainVisible());
        view.addObject(messages[8], webConfiguration.getDefaultDomain());
        return view;
    }

    private boolean isExpiredSessionRequest(WebRequest request) {
        HttpServletRequest req = request.getRequest();
        // Only an attribute equal to Boolean.TRUE counts; a missing attribute or the string "true"
        // gives false.
        return Boolean.TRUE.equals(req.getAttribute(messages[0]));
    }

    private boolean isBadDomain(String domain) {
        // A null domain short-circuits before any DomainResolver is created. Otherwise, a lookup
        // whose result has no domain counts as bad.
        return (domain == null) || new DomainResolver(getApplicationContext(), domain).lookup().getDomain() == null;
    }

    private String getServiceName(WebRequest request) {
        // Two flags give four outcomes: applet UI over HTTP gives slot 3, applet otherwise slot 1,
        // any other UI over HTTP slot 2, otherwise slot 4.
        if (request.isAppletUi()) {
            return request.isHttpScheme() ? messages[3] : messages[1];
        } else {
            return request.isHttpScheme() ? messages[2] : messages[4];
        }
    }

    /**
     * Works on a fresh array from toCharArray. Only a one-character input gets the extra XOR with
     * 'C'; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'C';
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions (positions 0 and 5
     * both use ')'), then interns the result so equal constants share one instance.
     */
    private static String decodeString(char[] text) {
        char[] chars = text;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? ')' :
                    i % 5 == 1 ? '7' :
                    i % 5 == 2 ? '\u0013' :
                    i % 5 == 3 ? 'v' :
                    'C';
        }
        return new String(chars).intern();
    }

}
