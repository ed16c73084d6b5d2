/*
 * Writes one fixed, non-null string as the whole response body. The constructor stores the text
 * and sets the content type from a decoded constant. render sets status 200, writes the text
 * through the response writer and sets the content length. If an IOException occurs, it logs a
 * warning, resets the response and switches the status to 500, and the writer is closed on both
 * paths.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlainTextView extends AbstractView {

    /**
     * Index 0 is the content type set in the constructor; index 1 is the log message used when
     * writing fails.
     */
    private static final String[] textStrings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private final String data;

    public PlainTextView(String data) {
        // A null body is rejected here, so render can call data.length() without a check.
        Assert.notNull(data);
        this.data = data;
        setContentType(textStrings[0]);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(getContentType());
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(data);
            // The value given is data.length(), the number of chars in the string.
            response.setContentLength(data.length());
        } catch (IOException e) {
            logger.log(Level.WARNING, textStrings[1], e);
            // reset drops headers and buffered output so the 500 status is not mixed with a
            // partial body; under the servlet API this only works while the response is not yet
            // committed.
            response.reset();
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs whether the write succeeded or failed.
            IOTools.close(writer);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input is XORed, with 0x6b; other input reaches decodeString
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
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
            // Index 9 gives 9 % 5 = 4, which falls to the default key 107.
            switch (i % 5) {
                case 0:
                    k = 59;
                    break;
                case 1:
                    k = 83;
                    break;
                case 2:
                    k = 25;
                    break;
                case 3:
                    k = 66;
                    break;
                default:
                    k = 107;
                    break;
            }
            result[i] = (char) (c ^ k);
        }
        return new String(result).intern();
    }
}
