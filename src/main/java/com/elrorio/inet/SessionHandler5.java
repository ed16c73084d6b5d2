package com.elrorio.inet;

/**
 * Handler that registers its binary protocol codecs on connection.
 *
 * @see ConnectionEvent2
 * @see FileListHandler
 * @see MessageCodec4
 */

public class SessionHandler5 extends FileListHandler {

    private static final MessageCodec4[] CODECS;

    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    static {
        CODECS = new MessageCodec4[]{new RecordCodec(), new ItemsEventCodec(), new LongIntBytesCodec()};
    }

    /**
     * Handles connection event: binds data events of the connection to this handler and registers the codecs.
     *
     * @param event
     *              instance of {@link ConnectionEvent2}.
     */

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(DataEvent.class, this);
        registerAll(context, CODECS);
    }

    /**
     * Sends a response with status code 1 to the client.
     *
     * @param context
     *              instance of {@link ServiceContext} for which message should be sent.
     * @param messageId
     *              message id.
     */

    @Override
    protected void sendOk(ServiceContext context, long messageId) {
        new BinaryDataRequest(context, messageId, 1, "", "").execute();
    }

    /**
     * Sends a response with status code 4 to the client.
     *
     * @param context
     *              instance of {@link ServiceContext} for which message should be sent.
     * @param messageId
     *              message id.
     */

    @Override
    protected void sendFailure(ServiceContext context, long messageId) {
        new BinaryDataRequest(context, messageId, 4, strings[0], strings[1]).execute();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 23;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {

        for (int ii = 0; ii < chars.length; ii++) {
            int key;
            switch (ii % 5) {
                case 3:
                    key = 10;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 13;
                    break;
                case 4:
                    key = 23;
                    break;
                default:
                    key = 106;
            }

            chars[ii] = (char) (chars[ii] ^ key);
        }

        return new String(chars).intern();
    }
}
