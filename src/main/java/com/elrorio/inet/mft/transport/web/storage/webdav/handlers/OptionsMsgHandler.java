/*
 * Answers WebDAV-style OPTIONS requests by advertising DAV support and the methods allowed on the
 * requested path. On a connection event the handler binds itself for OptionsMsg. Each message
 * resolves the path and adds three response headers, and any failure gives 500. The message is
 * marked handled in finally.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.VfsFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

    /**
     * Header names for the allowed-methods list, the DAV compliance value and the author-via
     * header.
     */
    private static final String ALLOW_HEADER = unscramble(toScrambledChars(""));
    private static final String DAV_HEADER = unscramble(toScrambledChars(""));
    private static final String MS_AUTHOR_VIA_HEADER = unscramble(toScrambledChars(""));

    /**
     * Index 0 is the value sent in the DAV header; index 1 is the connection attribute key.
     */
    private static final String[] headerValues = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))
    };

    public void handle(ConnectionEvent2 event) {
        ConnectionContext context = event.getConnection();
        context.setAttribute(headerValues[1], OptionsMsg.class);
        context.bind(OptionsMsg.class, this);
    }

    public void handle(OptionsMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            ServiceContext context = msg.getConnection();
            // The path is resolved whether or not it exists, and getAllowedMethods builds the
            // Allow list from that file.
            VfsFile directory = resolvePath(relativePath, context);
            response.addHeader(DAV_HEADER, headerValues[0]);
            response.addHeader(ALLOW_HEADER, getAllowedMethods(directory));
            // The author-via header carries the DAV header's own name as its value.
            response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
        } catch (Throwable e) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    private static char[] toScrambledChars(String text) {
        char[] m = text.toCharArray();
        if (m.length == 1) {
            m[0] = (char) (m[0] ^ '\u001E');
        }

        return m;

    }

    /**
     * XORs character i in place with one of five keys chosen by i % 5 and interns the result, so
     * equal strings share one instance.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] value = chars;
        for (int i = 0; length > i; i++) {
            char var = value[i];
            int to;

            switch (i % 5) {
                case 0:
                    to = 27;
                    break;
                case 1:
                    to = 69;
                    break;
                case 2:
                    to = 36;
                    break;
                case 3:
                    to = 35;
                    break;
                case 4:
                    to = 30;
                    break;
                default:
                    to = 30;
            }
            value[i] = (char) (var ^ to);
        }
        return new String(value).intern();
    }

}
