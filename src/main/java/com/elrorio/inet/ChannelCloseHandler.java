package com.elrorio.inet;

public class ChannelCloseHandler extends AbstractChannelRequestHandler {

    private static final MessageCodec4[] CODECS = new MessageCodec4[]{
            new LoginCodec(),
            new LongIntBytesCodec()
    };

    private static final String[] names = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext ctx = event.getConnection();

        ctx.bind(BinaryCommand.class, this);
        registerAll(ctx, CODECS);
    }

    @Override
    protected void sendCloseMessage(ServiceContext ctx, long code) {
        new BinaryDataRequest(ctx, code, 8, names[1], names[0]).execute();
    }

    private static char[] decodeChars(String masked) {
        final char[] maskedChars = masked.toCharArray();

        if (maskedChars.length == 1) {
            maskedChars[0] ^= 14;
        }

        return maskedChars;
    }

    private static String decodeString(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 93;
                    break;
                case 1:
                    maskedChars[i] ^= 9;
                    break;
                case 2:
                    maskedChars[i] ^= 76;
                    break;
                case 3:
                    maskedChars[i] ^= 1;
                    break;
                default:
                    maskedChars[i] ^= 14;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
