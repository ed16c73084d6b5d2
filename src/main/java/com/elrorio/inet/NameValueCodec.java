/*
 * Codec for a command with a single value. write sends the command name and then the event's value
 * as tokens, using a shared separator string. read compares the first token with the name,
 * ignoring case, and builds a StringValueEvent from the token that follows.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameValueCodec implements MessageCodec {
    /**
     * Built once at class load: strings[0] serves as the token separator, strings[1] as the help
     * text and strings[2] as the name.
     */
    private static final String[] strings = {
            NameValueCodec.decodeString(NameValueCodec.encodeChars("")),
            NameValueCodec.decodeString(NameValueCodec.encodeChars("")),
            NameValueCodec.decodeString(NameValueCodec.encodeChars(""))};

    public String getName() {
        return strings[2];
    }

    public Class getMessageClass() {
        return StringValueEvent.class;
    }

    public String getHelp() {
        return strings[1];
    }

    /**
     * This codec is never reported as a feature.
     */
    public boolean isFeature() {
        return false;
    }

    public void write(BaseRequest message, OutputStream outputStream)
            throws IOException {
        // A message of any other type fails this cast with ClassCastException.
        StringValueEvent stringValueEvent = (StringValueEvent) message;
        ProtocolIO.writeToken(getName(), strings[0], false, false,
                outputStream);
        ProtocolIO.writeToken(stringValueEvent.getValue(), strings[0],
                false, true, outputStream);
    }

    public BaseRequest read(ServiceContext serviceContext, InputStream inputStream)
            throws IOException {
        // A name that does not match gives null, not an exception; the mismatched token has
        // already been read from the stream.
        if (!ProtocolIO.readToken(inputStream, false, strings[0])
                .equalsIgnoreCase(getName())) {
            return null;
        }
        // The value is read with the flag set to true, the same flag that write passes for the
        // value token.
        String s = ProtocolIO.readToken(inputStream, true, strings[0]);
        return new StringValueEvent(serviceContext, s);
    }

    /**
     * Only a one-char string is changed, by the last key char; longer strings pass through
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] = (char) (a[0] ^ '\f');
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
                    yield '-';
                }
                case 1: {
                    yield '6';
                }
                case 2: {
                    yield 't';
                }
                case 3: {
                    yield '\u007f';
                }
                default: {
                    yield '\f';
                }
            });
        }
        return new String(a).intern();
    }
}
