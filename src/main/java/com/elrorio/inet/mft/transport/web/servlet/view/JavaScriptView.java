/*
 * Renders JavaScript produced by subclasses. render passes the model, the request and a
 * JavaScriptWriter over an in-memory buffer to prepareWriter. It then clears the response buffer,
 * sets the content type, and copies the buffer to the servlet writer with status 200. The default
 * prepareWriter writes nothing, so this class on its own sends an empty body.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.util.event.AbstractEvent;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JavaScriptView extends AbstractView {

    private static final String contentType;

    static {
        contentType = decodeString(prepareChars(""));
    }


    public JavaScriptView() {
        // Replaces the default content type set by the AbstractView constructor.
        setContentType(contentType);
    }


    // View
    public void render(
            HttpServletRequest request,
            HttpServletResponse response) {
        int i = hitCount;
        // Output is built in memory first, so an exception from prepareWriter happens before
        // anything reaches the response.
        CharArrayWriter writer = new CharArrayWriter();
        JavaScriptWriter jsWriter = new JavaScriptWriter(writer);
        prepareWriter(getModel(), request, jsWriter);

        response.resetBuffer();
        // The content type is set before getWriter is called, because the servlet writer's
        // character encoding is fixed once it is obtained.
        response.setContentType(getContentType());
        try {
            PrintWriter servletWriter = response.getWriter();
            writer.writeTo(servletWriter);
            response.setStatus(HttpServletResponse.SC_OK);
            servletWriter.flush();
        } catch (IOException e) {
            // An IOException from the servlet writer is rethrown unchecked, since render declares
            // no checked exceptions.
            throw new RuntimeException(e);
        }

        if (i != 0) AbstractEvent.dispatchDepth++;
    }

    /**
     * The hook for subclasses; it writes JavaScript for the given model and request into the
     * buffered writer.
     */
    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {}

    /**
     * A one-character input gets an extra XOR with 'k'; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'k';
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
            chars[i] ^= i % 5 == 0 ? 'L' :
                    i % 5 == 1 ? '\u007f' :
                    i % 5 == 2 ? '\u0019' :
                    i % 5 == 3 ? 'v' :
                    'k';
        }
        return new String(chars).intern();
    }

}
