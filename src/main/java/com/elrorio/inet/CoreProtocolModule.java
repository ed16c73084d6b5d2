package com.elrorio.inet;

public class CoreProtocolModule extends AbstractProtocolModule {

    private static final MessageCodec4[] handlers = {
            new RecordSerializer(),
            new LongIntBytesCodec()
    };

    private static final String[] names = {
            decodeXorText(toXorChars("")),
            decodeXorText(toXorChars(""))
    };

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(TargetedCommand.class, this);
        registerAll(context, handlers);
    }

    @Override
    protected void sendRequest(ServiceContext context, long sequence) {
        new BinaryDataRequest(context, sequence, 8, names[1],
                names[0]).transmit();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 37;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 29;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 37;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
