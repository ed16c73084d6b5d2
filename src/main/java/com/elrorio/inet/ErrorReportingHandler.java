package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorReportingHandler extends FileWriteHandler {

    private static final MessageCodec4[] codecs = new MessageCodec4[]{
            new CompositeCodec(),
            new LoginCodec(),
            new LongIntBytesCodec(),
    };
    private static final String[] errorMessages = {xor(toChars("")), xor(toChars("")), xor(toChars(""))};

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext connection = event.getConnection();
        connection.bind(FlaggedDataMessage.class, this);
        registerAll(connection, codecs);
    }

    @Override
    protected void sendError(ServiceContext connection, long id, Throwable throwable) {
        BinaryDataRequest message;
        if (throwable instanceof HandleException) {
            message = new BinaryDataRequest(connection, id, 3, errorMessages[1], errorMessages[0]);
        } else {
            message = new BinaryDataRequest(connection, id, 4, errorMessages[2], errorMessages[0]);
        }
        message.send();
    }

    private static char[] toChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= '\u0012';
        }
        return a;
    }

    private static String xor(char[] a) {
        for (int i = 0, n = a.length; i < n; i++) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= '@';
                    break;
                case 1:
                    c ^= 'q';
                    break;
                case 2:
                    c ^= 'L';
                    break;
                case 3:
                    c ^= 'f';
                    break;
                default:
                    c ^= '\u0012';
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
