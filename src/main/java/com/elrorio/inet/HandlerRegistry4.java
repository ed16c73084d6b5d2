package com.elrorio.inet;

public class HandlerRegistry4 {


    public static synchronized ChannelRequestHandler create() {
        ChannelRequestHandler handler = new ChannelRequestHandler(1);
        handler.bind(ConnectionEvent2.class, new FirstConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SecondConnectionHandler());
        handler.bind(ConnectionEvent2.class, new ThirdConnectionHandler());
        handler.bind(ConnectionEvent2.class, new FourthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new FifthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SixthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SeventhConnectionHandler());
        handler.bind(ConnectionEvent2.class, new EighthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new EchoHandler());
        handler.bind(ConnectionEvent2.class, new TenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new EleventhConnectionHandler());
        handler.bind(ConnectionEvent2.class, new TwelfthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new ThirteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new FourteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new FifteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SixteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SeventeenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new EighteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new NineteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new TwentiethConnectionHandler());
        handler.bind(ConnectionEvent2.class, new TwentyFirstConnectionHandler());
        return handler;
    }


}
