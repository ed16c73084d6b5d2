/*
 * Sends an HTTP redirect to the view's URL, with the model appended as a URL-encoded query string.
 * render builds the target in a StringBuffer and may put the context path in front.
 * appenQueryString then sets aside any fragment, adds each model entry as key=value joined by '&',
 * and puts the fragment back at the end. sendRedirect either uses the container's sendRedirect or
 * sets status 303 with a location header itself. The header name and the character encoding are
 * decoded when the class loads.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

    private static final String HEADER_LOCATION;

    /**
     * The charset name passed to URLEncoder.encode; a name the JVM does not know makes each encode
     * call throw UnsupportedEncodingException.
     */
    private static final String ENCODING = decodeString(prepareChars(""));

    /**
     * true picks response.sendRedirect; false picks an explicit 303 See Other.
     */
    private boolean http10Compatible = true;

    static {
        HEADER_LOCATION = decodeString(prepareChars(""));
    }

    public RedirectView(String url) {
        // The one-argument form defaults to the sendRedirect path.
        this(url, true);
    }

    public RedirectView(String url, boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        int flag = AbstractView.flowFlag;
        StringBuffer buffer = new StringBuffer();
        // When the URL starts with this prefix, the context path is put in front, so the URL is
        // resolved inside the web application.
        if (getUrl().startsWith("")) {
            buffer.append(new UrlPathHelper(request).getContextPath());
        }
        buffer.append(getUrl());
        try {
            appenQueryString(getModel(), buffer);
            sendRedirect(response, buffer.toString(), http10Compatible);
        } catch (IOException e) {
            // An IOException from encoding or redirecting is rethrown unchecked, because render
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
        if (AbstractEvent.flowFlag != 0) {
            flag++;
            AbstractView.flowFlag = flag;
        }
    }

    private void appenQueryString(Map model, StringBuffer buffer) throws UnsupportedEncodingException {
        int hitCount = AbstractView.flowFlag;
        String fragment = "";
        // Everything from the anchor marker onward is cut off and kept aside, so that the
        // parameters are inserted before it rather than after it.
        int anchorIndex = buffer.indexOf("");
        if (anchorIndex != -1) {
            fragment = buffer.substring(anchorIndex);
            buffer.delete(anchorIndex, buffer.length());
        }

        // The separator is added only when the URL has no query marker yet and at least one
        // parameter follows; an empty model leaves the URL as it was, apart from restoring the
        // fragment.
        if (buffer.indexOf("") == -1 && !model.isEmpty()) {
            buffer.append('?');
        }

        Iterator iterator = model.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();

            String key = entry.getKey().toString();
            Object value = entry.getValue();

            buffer.append(URLEncoder.encode(key, ENCODING));

            buffer.append('=');

            // A null value gives key= with an empty value rather than the text "null".
            String valueString = "";
            if (value != null) {
                valueString = URLEncoder.encode(value.toString(), ENCODING);
            }
            buffer.append(valueString);

            // '&' goes only between entries, with no trailing separator: {a=1, b=2} gives a=1&b=2.
            if (iterator.hasNext()) {
                buffer.append('&');
            }

            if (hitCount != 0) break;
        }
        // The fragment is restored last so that it stays after the query string.
        buffer.append(fragment);
    }

    private void sendRedirect(HttpServletResponse response, String url, boolean http10Compatible) throws IOException {
        if (http10Compatible) {
            // encodeRedirectURL lets the container add session information to the URL when needed.
            response.sendRedirect(response.encodeRedirectURL(url));
            if (AbstractView.flowFlag == 0) {
                return;
            }
        }
        // 303 See Other, with the location header set by hand, tells the client to fetch the
        // target with GET.
        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(url));
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; length > i; i++) {
            char c = result[i];
            int k;
            switch (i % 5)
            {
                case 0:
                    k = 118;
                    break;

                case 1:
                    k = 22;
                    break;

                case 2:
                    k = 4;
                    break;

                case 3:
                    k = 8;
                    break;

                default:
                    k = 53;
                    break;
            }
            result[i] = (char)(c ^ k);
        }
        return new String(result).intern();
    }

}
