/*
 * Guards selected paths with a short-lived signed cookie. An entry-point request that carries the
 * configured parameter gets a DocumentToken request attribute and a cookie. The cookie holds an
 * expiry time, the token's logical name and an HMAC-SHA256 signature of both. Other filtered
 * requests go on only if that cookie verifies and has not expired; otherwise they get 403. Each
 * filtered response also expires the incoming cookie, and init must run first because it sets the
 * key, entry point, parameter name and paths that the other methods read.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter extends OncePerRequestFilter {

    public static final String DOCUMENT_TOKEN_KEY;
    private static final String COOKIE_NAME;
    /**
     * Lifetime in seconds, used as the cookie's Max-Age and, multiplied by 1000, for the expiry
     * signed into its value.
     */
    private static final int COOKIE_EXPIRES_SEC = 60;

    private String key;
    private String entryPoint;
    private String entryPointParameter;
    /**
     * Application-relative paths matched by whole-string equality, with no prefix or pattern
     * matching.
     */
    private Set<String> protects;

    private static final String[] strings;

    static {
        String[] values = new String[7];
        DOCUMENT_TOKEN_KEY = fromXorChars(toXorChars(""));
        COOKIE_NAME = fromXorChars(toXorChars(""));
        values[0] = fromXorChars(toXorChars(""));
        values[1] = fromXorChars(toXorChars(""));
        values[2] = fromXorChars(toXorChars(""));
        values[3] = fromXorChars(toXorChars(""));
        values[4] = fromXorChars(toXorChars(""));
        values[5] = fromXorChars(toXorChars(""));
        values[6] = fromXorChars(toXorChars(""));
        strings = values;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        int flag = GetDocumentViewerMessage.counter;
        key = filterConfig.getInitParameter(strings[2]);
        Assert.isValidString(key);
        entryPoint = filterConfig.getInitParameter(strings[0]);
        Assert.isValidString(entryPoint);
        entryPointParameter = filterConfig.getInitParameter(strings[3]);
        Assert.isValidString(entryPointParameter);
        protects = Collections.synchronizedSet(new HashSet<String>());
        String paths = filterConfig.getInitParameter(strings[1]);
        if (paths != null) {
            // Default StringTokenizer delimiters split on spaces, tabs and line breaks. A missing
            // parameter leaves the set empty, so only entry-point requests get filtered.
            StringTokenizer tokenizer = new StringTokenizer(paths);
            while (tokenizer.hasMoreTokens()) {
                protects.add(tokenizer.nextToken());
                if (flag != 0) {
                    break;
                }
            }
        }
        if (AbstractEvent.counter != 0) {
            flag++;
            GetDocumentViewerMessage.counter = flag;
        }
    }

    @Override
    public void destroy() {
        // Once destroyed, protects is null and isSkipFiltering would throw, so no request may
        // reach this filter afterwards.
        key = null;
        entryPoint = null;
        entryPointParameter = null;
        protects.clear();
        protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        String path = new UrlPathHelper(request).getPathWithinApplication();
        // The entry point is matched against the full request URI, which includes the context
        // path, while protected paths are matched against the path within the application.
        return !protects.contains(path) && !isEntryPoint(request);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Runs first, so every filtered response expires the cookie the browser sent; on the entry
        // point the fresh cookie is added after this clearing one.
        clearCookie(response);

        if (isEntryPoint(request)) {
            DocumentToken token = getDocumentToken(new RequestContext(request));
            request.setAttribute(DOCUMENT_TOKEN_KEY, token);
            setCookie(token, response);
            if (GetDocumentViewerMessage.counter == 0) {
                chain.doFilter(request, response);
                return;
            }
        }
        if (!isAuthenticated(request)) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        chain.doFilter(request, response);
    }

    private boolean isEntryPoint(HttpServletRequest request) {
        // Needs the exact request URI, which excludes the query string, plus a parameter value
        // that StringTools.isValidString accepts.
        return entryPoint.equals(request.getRequestURI()) && StringTools.isValidString(request.getParameter(entryPointParameter));
    }

    private boolean isAuthenticated(HttpServletRequest request) {
        String value = decodeBase64(WebTools.getCookieValue(COOKIE_NAME, request, ""));
        String[] parts = StringTools.split(value, "", false);
        // The payload must hold exactly three fields: expiry in milliseconds, logical name and hex
        // signature.
        if (parts.length != 3) {
            return false;
        } else {
            try {
                long timestamp = Long.parseLong(parts[0]);
                String logicalName = parts[1];
                String signature = parts[2];
                byte[] expected = generateSignature(timestamp, logicalName).getBytes(StandardCharsets.UTF_8);
                // The signature is recomputed from the cookie's own fields with the server key and
                // compared using MessageDigest.isEqual. The first field is an expiry: a cookie set
                // at 1,000,000 ms carries 1,060,000 and passes until currentTimeMillis reaches
                // that value.
                return MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), expected) && System.currentTimeMillis() < timestamp;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    private DocumentToken getDocumentToken(RequestContext requestContext) {
        String logicalPath = requestContext.getParameter(entryPointParameter);
        String username = requestContext.getAuthentication().getUsername();
        // Depends only on username and logical path, so the same user repeating the same request
        // gets the same logical name.
        return new DocumentToken(logicalPath, getDocumentLogicalName(logicalPath, username));
    }

    private String getDocumentLogicalName(String logicalPath, String username) {
        MD5 md5 = new MD5(String.format(strings[4], username, logicalPath));
        return md5.getHash();
    }

    private String generateSignature(long timestamp, String logicalName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Uses the same format pattern as the cookie payload, with the signature slot left
            // empty, so setCookie and isAuthenticated sign identical text for the same expiry and
            // name.
            String data = String.format(strings[5], timestamp, logicalName, "");
            return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm or a rejected key becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift handles negative bytes: 0xA3 is -93, -93 >> 4 is -6, and -6
            // & 0xF is 10, giving 'a' then '3'. A 32-byte HMAC becomes 64 hex characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private void setCookie(DocumentToken token, HttpServletResponse response) {
        long expires = System.currentTimeMillis() + COOKIE_EXPIRES_SEC * 1000;
        String logicalName = token.getLogicalName();
        String signature = generateSignature(expires, logicalName);
        String value = encodeBase64(String.format(strings[5], expires, logicalName, signature));
        Cookie cookie = new Cookie(COOKIE_NAME, value);
        cookie.setMaxAge(COOKIE_EXPIRES_SEC);
        response.addCookie(cookie);
    }

    private void clearCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie(COOKIE_NAME, null);
        // Max-Age 0 asks the browser to delete a cookie of this name.
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    private String encodeBase64(String s) {
        Base64 encoder = new Base64();
        // Every match of a regex is stripped from the encoded text before it becomes the cookie
        // value.
        return new String(encoder.encode(s.getBytes())).replaceAll(strings[6], "");
    }

    private String decodeBase64(String s) {
        Base64 encoder = new Base64();
        return new String(encoder.decode(s.toCharArray()));
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR mask.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, iL = chars.length; i < iL; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 2;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
