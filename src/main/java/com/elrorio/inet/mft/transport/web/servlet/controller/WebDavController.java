/*
 * Handles WebDAV traffic as a servlet: each request becomes a WebDavRequest on the shared
 * EVENT_CONTEXT. If both a login and a password are present, the request is fired; any Throwable
 * is logged at WARNING and answered with status 501. Without both credentials, the response gets
 * the decoded authenticate header and status 401, and nothing is fired. Header name, header value,
 * logger name and log message all come from the static initializer.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    private static final String AUTHENTICATE_HEADER;
    private static final String AUTHENTICATE_BASIC;
    /**
     * One context shared by every WebDavRequest built by any instance.
     */
    public static final EventContext EVENT_CONTEXT =
            new CommonEventContext();

    static {
        // Slot 0 is the logger name and slot 1 the failure log message. messages is assigned here,
        // before any instance exists, because the logger field initializer reads it.
        String[] strings = new String[2];
        AUTHENTICATE_HEADER = decodeString(prepareChars(""));
        AUTHENTICATE_BASIC = decodeString(prepareChars(""));
        strings[0] = decodeString(prepareChars(""));
        strings[1] = decodeString(prepareChars(""));
         messages = strings;
    }

    private static final String[] messages;
    private final Logger logger = Logger.getLogger(messages[0]);

    // Servlet
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    protected void service(
            HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        WebDavRequest webDavRequest = new WebDavRequest(EVENT_CONTEXT, request, response);
        String login = webDavRequest.getLogin();
        String password = webDavRequest.getPassword();
        // Both values must be non-null; an empty string still counts as present and leads to fire.
        if (login != null && password != null) {
            try {
                webDavRequest.fire();
            } catch (Throwable e) {
                logger.log(Level.WARNING, messages[1], e);
                // Every failure type maps to the same 501 status.
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        } else {
            // Sets the header and then the status; no body is written.
            webDavRequest.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            webDavRequest.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }
    
    /**
     * A one-character input gets an extra XOR with 7; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-step cycling key, then interns the result.
     */
    private static String decodeString(char[] text) {
        char[] chars = text;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 30 :
                    i % 5 == 1 ? 50 :
                    i % 5 == 2 ? 61 :
                    i % 5 == 3 ? 75 :
                    7;
        }
        return new String(chars).intern();
    }

}
