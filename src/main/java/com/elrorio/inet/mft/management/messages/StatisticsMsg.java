/*
 * Wraps one Statistics object in a manager message. It has no createOutgoing, so callers pass the
 * message id to the constructor directly. accept dispatches to a StatisticsMsg$Handler, and
 * getName and getParametersString read a strings table built at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StatisticsMsg extends ManagerMsg {

    private final Statistics statistics;


    public StatisticsMsg(ConnectionContext serviceContext, long messageId, Statistics statistics) {
        super(serviceContext, messageId);

        // The Statistics reference is checked with Assert.notNull and kept as given, not copied.
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // Concatenates the first table entry with the inherited id, so the returned text ends with
        // the id.
        return strings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatisticsMsg$Handler)handler).handle(this);
    }

    private static final String strings[] = {
        decode(toChars("")),
        decode(toChars("")),
    };

    // Obfuscated string constants are decoded with a repeating XOR mask.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * Index modulo 5 picks the mask, so index 1 and index 6 both use 107.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 93;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
