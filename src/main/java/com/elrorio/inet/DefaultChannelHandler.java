package com.elrorio.inet;

public class DefaultChannelHandler extends ResponseHandler3 {
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    private static final MessageCodec4[] codecs = {new ChannelAttributeSerializer(), new DataCommandCodec(), new LongIntBytesCodec()};

    public DefaultChannelHandler() {
    }

    @Override
    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(ChannelAttribute.class, this);
        registerAll(context, codecs);
    }

    @Override
    protected void sendAck(ServiceContext context, long nodeId) {
        new BinaryDataRequest(context, nodeId, '\u0001', "", "").send();
    }

    @Override
    protected void sendNak(ServiceContext context, long nodeId) {
        new BinaryDataRequest(context, nodeId, '\u0004', strings[1], strings[0]).send();
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 100;
        }
        return value;
    }

    // XOR-decodes the char array with a five-byte repeating key.
    private static String xorDecode(char[] value) {
        int length = value.length;

        for (int i = 0; i < length; i++) {
            int key = switch (i % 5) {
                case 0 -> 58;
                case 1 -> 121;
                case 2 -> 23;
                case 3 -> 65;
                default -> 100;
            };

            value[i] = (char) (value[i] ^ key);
            length = value.length;
        }

        return new String(value).intern();
    }
}
