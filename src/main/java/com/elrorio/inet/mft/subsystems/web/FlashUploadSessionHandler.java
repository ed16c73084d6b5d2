/*
 * Lets a file upload that cannot send the session cookie still join its session, by reading the
 * session id from the request path instead. For a top-level request whose URI starts with the
 * configured prefix and whose HTTP method matches a fixed constant, handle finds the underlying
 * Jetty Request, sets the requested session id taken from the URI, and marks that id as not coming
 * from a cookie. Every request, changed or not, is then passed to the wrapped handler. setUrl must
 * be called before the first request.
 */
package com.elrorio.inet.mft.subsystems.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.servlet.SessionHandler;

public class FlashUploadSessionHandler extends SessionHandler {

    /**
     * Compared case-insensitively with the request method in isFlashUpload; decoded once when the
     * class loads.
     */
    private static final String METHOD = xorDecode(toCharBuffer(""));

    /**
     * URL prefix that qualifying requests must start with; isFlashUpload calls startsWith on it,
     * so it has to be set first.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch) throws IOException, ServletException {
        if (isFlashUpload(dispatch, request)) {
            // The session-id setters exist only on Jetty's Request, so a wrapped request is
            // replaced by the live one from the connection bound to the current thread.
            Request wrappedRequest =
                    request instanceof Request ? (Request)request : HttpConnection.getCurrentConnection().getRequest();
            wrappedRequest.setRequestedSessionId(getSessionId(request));
            // The id is treated as supplied outside a cookie, so it is what the inner session
            // handler looks up.
            wrappedRequest.setRequestedSessionIdFromCookie(false);
        }
        // Delegation runs for every request, whether or not the session id was rewritten.
        getHandler().handle(target, request, response, dispatch);
    }

    private boolean isFlashUpload(int dispatch, HttpServletRequest request) {
        // Only the initial REQUEST dispatch qualifies, so forwards and includes keep their
        // existing session id.
        return dispatch == REQUEST && request.getRequestURI().startsWith(getUrl()) &&
                request.getMethod().equalsIgnoreCase(METHOD);
    }

    private String getSessionId(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        requestURI = requestURI.substring(requestURI.lastIndexOf("") + 1);
        // The expected prefix is built from the session manager's session URL name, so it follows
        // that manager's setting.
        String name = getSessionManager().getSessionURL() + "";
        String sessionId = null;
        if (requestURI.startsWith(name)) {
            sessionId = requestURI.substring(name.length());
            // An empty remainder becomes null, so no empty session id is ever requested.
            if (sessionId.length()==0) {
                sessionId = null;
            }
        }
        return sessionId;
    }

    /**
     * A one-character input gets one extra XOR before xorDecode; inputs of any other length pass
     * through unchanged.
     */
    private static char[] toCharBuffer(String methodCode) {
        char[] chars = methodCode.toCharArray();
       if(chars.length==1){
          chars[0] ^=0x75 ;
       }
       return chars ;
    }

    // XOR-decodes the characters in place with a five-value repeating key
    private static String xorDecode(char[] chars) {
        int iChar = chars.length;
        for (int i = 0; iChar > i; i++) {
            int position = i;
            int key;
            // The key repeats every five characters: for example, position 7 uses case 2 because 7
            // % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[position] = (char)(chars[position] ^ key);
        }
        // intern returns the canonical instance, so equal decoded results share one String.
        String interned = new String(chars).intern();
        return interned ;
    }

}
