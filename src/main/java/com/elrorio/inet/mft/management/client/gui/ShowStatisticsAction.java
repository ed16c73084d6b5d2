/*
 * An action that asks a service for its current status and republishes the reply's statistics as a
 * StatisticsEvent on the shared context. The query runs inside actionPerformed itself. Any
 * Throwable from the query or the event, including one caused by a null reply, is caught and fired
 * as an ErrorEvent instead. The title and description are built once in the static block through
 * the two decode overloads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

public final class ShowStatisticsAction extends ContextAction {
    public static int flag;

    private final static String title;
    private final static String description;

    static {
        title = decode(decode(""));
        description =
            decode(decode(""));
    }

    private final String serviceName;

    /**
     * serviceName must be non-null. It names both the service queried and the source carried by
     * the event.
     */
    public ShowStatisticsAction(EventContext context, String serviceName) {
        super(context, title, description);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ServiceStatusQuery command = new ServiceStatusQuery(context, serviceName);
            // Statistics are taken from the query's result and passed on unchanged.
            Statistics sts = command.execute().getStatistics();
            StatisticsEvent statisticsEvent = new StatisticsEvent(context, serviceName, sts);
            statisticsEvent.fire();
        } catch (Throwable th) {
            ErrorEvent errorEvent = new ErrorEvent(context, th, true);
            errorEvent.fire();
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] decode(String s) {
        // Only a one-character input is changed here, before the positional pass.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'O');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XOR key is picked by index mod 5; the result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] =
                (char)(chars[i] ^ (i % 5 == 0 ? ']' :
                                   (i % 5 == 1 ? '\020' :
                                    (i % 5 == 2 ? '*' :
                                     (i % 5 == 3 ? '@' :
                                      'O')))));
        }
        return new String(chars).intern();
    }

    public static int counter;

}
