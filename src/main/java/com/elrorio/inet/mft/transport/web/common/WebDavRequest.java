package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A request of a WebDAV client: the user signs in with each request through HTTP basic authentication.
 */
public class WebDavRequest extends WebRequest {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BASIC_SCHEME = "Basic ";

    private final String login;
    private final String password;

    public WebDavRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context, request, response);
        String[] credentials = parseCredentials(request.getHeader(AUTHORIZATION_HEADER));
        login = credentials != null ? credentials[0] : null;
        password = credentials != null ? credentials[1] : null;
    }

    /**
     * The user name of the basic authentication, or <code>null</code> when the request has none.
     */
    @Override
    public String getLogin() {
        return login;
    }

    /**
     * The password of the basic authentication, or <code>null</code> when the request has none.
     */
    @Override
    public String getPassword() {
        return password;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static String[] parseCredentials(String header) {
        if (header == null || !header.regionMatches(true, 0, BASIC_SCHEME, 0, BASIC_SCHEME.length())) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(BASIC_SCHEME.length()).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon == -1) {
            return null;
        }
        return new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    public interface Handler extends EventHandler {

        void handle(WebDavRequest request);

    }
}
