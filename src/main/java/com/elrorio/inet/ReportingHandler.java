/*
 * Per-connection handler that binds DataEvent2 to itself, registers two message codecs and answers
 * requests with BinaryDataRequest replies. sendAck reports status 0 with two empty texts.
 * sendError reports status 3 for a HandleException and status 4 for any other throwable, and it
 * takes the message texts from strings. Both methods override hooks of SessionListenerHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ReportingHandler extends SessionListenerHandler {

    /**
     * Assigned only in the static block below, which runs before any instance can call sendError.
     */
    private static final String[] strings;

    private static final MessageCodec4[] handlers = {
        new KeyMessageCodec(),
        new LongIntBytesCodec()};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        // The binding must be made before the codecs can produce events that reach this handler.
        context.bind(DataEvent2.class, this);
        registerAll(context, handlers);
    }

    @Override
    protected void sendAck(ServiceContext context, long provider) {
        // Status 0 marks success, and both text fields are left empty.
        new BinaryDataRequest(context, provider, 0, "", "").send();
    }

    @Override
    protected void sendError(ServiceContext context, long provider, Throwable throwable) {
        BinaryDataRequest request;

        // HandleException gets its own status (3) and first message; every other throwable falls
        // through to status 4. strings[2] is the shared second text in both branches.
        if (throwable instanceof HandleException) {
            request = new BinaryDataRequest(context, provider, 3, strings[0], strings[2]);
        } else {
            request = new BinaryDataRequest(context, provider, 4, strings[1], strings[2]);
        }

        request.send();
    }

    static {
        // The three reply texts are decoded once at class initialization.
        String[] s = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

        strings = s;
    }

    private static char[] decodeChars(String data) {
        char[] chars = data.toCharArray();
        // A one-character input is XORed with 'L' first, the same key that the position-4 branch
        // uses.
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 'L');
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, rewrites the
     * array in place and returns the interned result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0; i < data.length; i++) {
            char ch = data[i];

            switch (i % 5) {
                case 0:
                    ch ^= 120;
                    break;

                case 1:
                    ch ^= 62;
                    break;

                case 2:
                    ch ^= 40;
                    break;

                case 3:
                    ch ^= 47;
                    break;

                default:
                    ch ^= 76;
                    break;
            }

            data[i] = ch;
        }

        return new String(data).intern();
    }
}
