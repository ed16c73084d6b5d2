/*
 * Codec for a command that carries two strings. write sends the name, then the primary string only
 * when StringTools judges it valid, then the secondary. read compares the name token, ignoring
 * case, then reads two quoted tokens and builds a DualStringEvent from them. Each quoted token may
 * be absent (null), and read replaces it with an empty string before the event is made.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairCodec implements MessageCodec {
    private static final String emptyValue = "";
    /**
     * Built once at class load: strings[0] is the separator, strings[1] the name and strings[2]
     * the help text.
     */
    private static final String[] strings = {
            PairCodec.decodeString(PairCodec.encodeChars("")),
            PairCodec.decodeString(PairCodec.encodeChars("")),
            PairCodec.decodeString(PairCodec.encodeChars(""))};
    public String getName() {
        return strings[1];
    }

    public Class getMessageClass() {
        return DualStringEvent.class;
    }

    public String getHelp() {
        return strings[2];
    }

    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream messageOut)
            throws IOException {
        // A message of any other type fails this cast with ClassCastException.
        DualStringEvent pair = (DualStringEvent) message;
        ProtocolIO.writeToken(getName(), strings[0], false, false,
                messageOut);
        String primary = pair.getPrimary();
        // An invalid primary is left out entirely, so the output then holds only the name and the
        // secondary.
        if (StringTools.isValidString(primary)) {
            primary = "" + primary;
            ProtocolIO.writeToken(primary, strings[0], false, true,
                    messageOut);
        }
        ProtocolIO.writeToken(pair.getSecondary(), strings[0], false, true,
                messageOut);
    }

    public BaseRequest read(ServiceContext context, InputStream in)
            throws IOException {
        // A name that does not match gives null instead of an event.
        if (!ProtocolIO.readToken(in, false, strings[0])
                .equalsIgnoreCase(getName())) {
            return null;
        }

        // Both tokens are read before either one is inspected, so the stream is advanced past both
        // in every case.
        String primary = ProtocolIO.readQuotedToken(in, strings[0]);
        String secondary = ProtocolIO.readQuotedToken(in, strings[0]);

        if (primary != null && primary.startsWith("")) {
            // A missing second token becomes an empty string, so the event is never built with a
            // null.
            if (secondary == null) {
                secondary = "";
            }
            return new DualStringEvent(context, secondary, primary);
        } else {
            if (primary == null) {
                primary = "";
            }
            return new DualStringEvent(context, primary, "");
        }
    }

    /**
     * Only a one-char string is changed, by the last key char; longer strings pass through
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ ')');
        }
        return a;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5, which changes the
     * caller's array, then returns the interned string.
     */
    private static String decodeString(char[] source) {
        char[] a = source;
        for (int i = 0, j = a.length; j > i; i++) {
            a[i] = (char) (a[i] ^ switch (i % 5) {
                case 0: {
                    yield 'y';
                }
                case 1: {
                    yield '\025';
                }
                case 2: {
                    yield '1';
                }
                case 3: {
                    yield '~';
                }
                default: {
                    yield ')';
                }
            });
        }
        return new String(a).intern();
    }
}
