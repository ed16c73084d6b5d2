/*
 * Reacts to each new connection by binding itself as the ByteArrayPairMessage handler there and
 * registering two message codecs on it. When such a message later arrives, it answers on the same
 * connection with a BinaryDataRequest keyed by the message's request id, then marks the message
 * handled. The reply text comes from a strings table built once when the class loads.
 */
package com.elrorio.inet;

/**
 * Handles ByteArrayPairMessage messages: binds itself to each new connection and registers its codecs there.
 */
public class DisconnectHandler extends AbstractAccountHandler implements CloseHandler {

    /**
     * Built once at class load, each entry passing through prepareChars and then decodeString;
     * reportClosed passes index 1 and then index 0.
     */
    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars(""))};
    /**
     * Shared by every connection: the same codec instances are registered on each one in
     * handle(ConnectionEvent2).
     */
    private static final MessageCodec4[] codecs = {
            new ByteArrayPairMessageCodec(),
            new LongIntBytesCodec()
    };

    public void handle(final ConnectionEvent2 event) {
        final ServiceContext connection = event.getConnection();
        connection.bind(ByteArrayPairMessage.class, this);
        registerAll(connection, codecs);
    }

    public void handle(final ByteArrayPairMessage msg) {
        // The reply is executed before the message is flagged as handled.
        reportClosed(msg.getConnection(), msg.getRequestId());
        msg.setHandled();
    }

    protected void reportClosed(final ServiceContext connection, final long channelId) {
        // The request id becomes the channel id of the reply, with the numeric argument fixed at
        // 8.
        new BinaryDataRequest(connection, channelId, 8, strings[1], strings[0]).execute();
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 7));
        }
        return dataChars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5 and returns the
     * interned result; an empty array yields an empty string.
     */
    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 50;
                    break;
                case 1:
                    c = 117;
                    break;
                case 2:
                    c = 98;
                    break;
                case 3:
                    c = 126;
                    break;
                default:
                    c = 7;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
