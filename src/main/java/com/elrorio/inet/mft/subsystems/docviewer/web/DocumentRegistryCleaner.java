/*
 * Session listener that, when an HTTP session ends, takes the document Registry stored in the
 * session, removes that attribute and clears the registry. Session creation needs no work and is
 * ignored. The attribute key is computed once through unmask and decode.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

public class DocumentRegistryCleaner implements HttpSessionListener {

    /**
     * This must name the same session attribute the handler stores its Registry under, or the
     * cleanup finds nothing to clear.
     */
    private static final String sessionKey = decode(unmask(""));

    public void sessionCreated(HttpSessionEvent sessionEvent) {
    }

    public void sessionDestroyed(HttpSessionEvent sessionEvent) {
        HttpSession session = sessionEvent.getSession();
        Registry registry = (Registry) session.getAttribute(sessionKey);
        // A session that never opened a document has no registry, so null is skipped. The
        // attribute is removed first and the registry is cleared after.
        if (registry != null) {
            session.removeAttribute(sessionKey);
            registry.clear();
        }
    }

    // Decodes the masked string constants.
    private static char[] unmask(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    /**
     * Uses the same per-index XOR scheme as the other classes in this package, with its own five
     * keys.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
