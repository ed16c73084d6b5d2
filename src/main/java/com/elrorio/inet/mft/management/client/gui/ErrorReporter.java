/*
 * Acts as the handler for ErrorEvents in one context. It binds itself when constructed, and for
 * each event it logs the throwable at WARNING, fires a StatusEvent with the error's message and
 * shows a notification with the same text. When the message is null, a fixed resource text is used
 * instead. destroy unbinds it; until then the context keeps delivering ErrorEvents to it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorReporter implements Destroyable, ErrorEvent.Handler {

    private static final String loggerName;
    private static final String titleKey;
    private static final String notificationTitleKey;

    private final EventContext context;
    private final Logger logger;

    static {
        loggerName = decodeString(prepareChars(""));
        notificationTitleKey = decodeString(prepareChars(""));
        titleKey = decodeString(prepareChars(""));
    }

    public ErrorReporter(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The logger name comes from a static field set in the static block, so it is ready before
        // the first constructor runs.
        this.logger = Logger.getLogger(loggerName);
        // Binding happens last, after both fields are assigned, so the reporter is fully set up
        // before it can receive events.
        this.context.bind(ErrorEvent.class, this);
    }

    public void handle(ErrorEvent event) {
        Throwable error = event.getError();
        // The throwable itself is passed to the logger, so its stack trace reaches the log
        // handlers.
        logger.log(Level.WARNING, "", error);
        // An exception built without a message, such as a bare new Exception(), falls back to the
        // resource text, so the status line and notification are never given a null message.
        String message = error.getMessage() != null ? error.getMessage() : new StringResource(context, titleKey).toString();
        new StatusEvent(context, message).fire();
        new Notification(context, notificationTitleKey, message).show();
    }

    public void destroy() {
        context.unbind(ErrorEvent.class, this);
    }

    /**
     * Only a one-character input is flipped, with 0x24; others pass through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x24;
        }
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char[] cs) {
        // Each character is XORed in place with the key chosen by its index modulo 5, and the
        // result is interned. Indexes 0 and 1 use the same key.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 36;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
