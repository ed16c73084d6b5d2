package com.elrorio.inet;

public class ServerInitHandler extends ListFilesHandler {
    private static final String[] strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static final MessageCodec4[] serializers = new MessageCodec4[] {
        new SequencedPayloadCodec(),
        new RecordSerializer(),
        new LongIntBytesCodec()
    };

    /**
     * Bind this handler to the session and
     * register the codecs.
     */
    @Override
    public void handle(ConnectionEvent2 evt) {
        ServiceContext inetSession = evt.getConnection();
        inetSession.bind(InitBinding.class, this);
        registerAll(inetSession, serializers);
    }

    /**
     * Send an acknowledgement to the client.
     */
    @Override
    protected void sendAck(ServiceContext inetSession, long seq) {
        new BinaryDataRequest(inetSession, seq, 2, strings[2], strings[0]).execute();
    }

    /**
     * Send a negative acknowledgement to the client.
     */
    @Override
    protected void sendNack(ServiceContext inetSession, long seq){
        new BinaryDataRequest(inetSession, seq, 4, strings[1], strings[0]).execute();
    }

    private static char[] toChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1){
            int v = (ca[0]) ^ 23;
            ca[0] = (char)v;
        }
        return ca;
    }

    private static String decode(char[] chars) {
        int len = chars.length;
        for(int i=0; i<len; i++){
            int mask = 0;
            switch(i % 5){
                case 0: mask = 39; break;
                case 1: mask = 42; break;
                case 2: mask = 21; break;
                case 3: mask = 55; break;
                default: mask = 23; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
