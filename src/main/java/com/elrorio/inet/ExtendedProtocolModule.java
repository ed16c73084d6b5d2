package com.elrorio.inet;

public class ExtendedProtocolModule extends AbstractExtendedModule {

    private static final MessageCodec4[] handlers = {
            new LongBytesCodec(),
            new ItemsEventCodec(),
            new LongIntBytesCodec()
    };

    private static final String[] names = {
            decodeXorText(toXorChars("")),

            decodeXorText(toXorChars(""))
    };


    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(BinaryPayloadEvent.class, this);
        registerAll(context, handlers);
    }

    @Override
    protected void sendRequest(ServiceContext context, long sequence) {
        new BinaryDataRequest(context, sequence, 4, names[1],
                names[0]).transmit();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 69;
        }
        return chars;
    }

    private static String decodeXorText(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 9;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 18;
                    break;
                default:
                    mask = 69;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }


}
