/*
 * Renders by handing the request to another resource in the same web application. Model entries
 * become request attributes, then the container's RequestDispatcher for the URL is used. Inside an
 * include, or once the response is committed, the target is included; otherwise forward attributes
 * are set through WebTools and the request is forwarded. Any failure during dispatch is rethrown
 * wrapped in a RuntimeException.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    private static final String errorPrefix;

    static {
        errorPrefix = decodeString(prepareChars(""));
    }


    public InternalResourceView(String url) {
        super(url);
    }

    // View
    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Attributes are set before dispatching so the target resource can read them.
        setModelAsRequestAttributes(request);
        String internalResourceUrl = getUrl();
        RequestDispatcher dispatcher = request.getRequestDispatcher(internalResourceUrl);
        // A missing dispatcher fails at once, with the decoded prefix followed by the URL as the
        // message.
        if (dispatcher == null) {
            throw new RuntimeException(errorPrefix + internalResourceUrl);
        }
        try {
            // A forward needs an uncommitted response, so included or already committed requests
            // use include instead.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                dispatcher.include(request, response);
                if (hitCount == 0) {
                    return;
                }
            }
            // Forward attributes are set right before forward, after the include path has been
            // ruled out.
            setForwardRequestAttributes(request);
            dispatcher.forward(request, response);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }


    // InternalResourceView
    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '~';
        }
        return chars;
    }

    private static String decodeString(char[] text) {
        char[] chars = text;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 7 :
                    i % 5 == 1 ? 11 :
                    i % 5 == 2 ? 'm' :
                    i % 5 == 3 ? 'a' :
                    '~';
        }
        return new String(chars).intern();
    }

}
