/*
 * Binds itself as the RetryEvent handler on each new connection and registers three message codecs
 * there. The acknowledgement and failure hooks it overrides each answer with a BinaryDataRequest
 * on the connection for the command id. Each reply takes a numeric argument and a text from the
 * strings table: 2 for acknowledgement, 3 when the failure is a HandleException and 4 for any
 * other throwable.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Handles RetryEvent messages: binds itself to each new connection and registers its codecs there.
 */
public class RetryHandler extends DirectoryListingHandler {

    /**
     * Built once at class load. Index 0 is the second text argument of every reply here, and
     * indexes 3, 2 and 1 are the first text argument for acknowledgement, for a HandleException
     * failure and for any other failure.
     */
    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};
    private static final MessageCodec4[] codecs = {
            new ProxyCodec(),
            new LoginCodec(),
            new LongIntBytesCodec()

    };

    @Override
    public void handle(final ConnectionEvent2 event) {
        final ServiceContext connection = event.getConnection();
        connection.bind(RetryEvent.class, this);
        registerAll(connection, codecs);
    }

    @Override
    protected void sendAcknowledgement(final ServiceContext connection, final long commandId) {
        new BinaryDataRequest(connection, commandId, 2, strings[3], strings[0]).execute();
    }

    @Override
    protected void sendFailure(final ServiceContext connection, final long commandId, final Throwable throwable) {
        // instanceof also matches subclasses of HandleException, and a null throwable takes the
        // else branch.
        if (throwable instanceof HandleException) {
            new BinaryDataRequest(connection, commandId, 3, strings[2], strings[0]).execute();
        } else {
            new BinaryDataRequest(connection, commandId, 4, strings[1], strings[0]).execute();
        }
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 18));
        }
        return dataChars;
    }

    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 118;
                    break;
                case 1:
                    c = 5;
                    break;
                case 2:
                    c = 15;
                    break;
                case 3:
                    c = 116;
                    break;
                default:
                    c = 18;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
