package com.elrorio.inet;

public class HandlerRegistry4 {


    public static synchronized ChannelRequestHandler create() {
        ChannelRequestHandler handler = new ChannelRequestHandler(1);
        handler.bind(ConnectionEvent2.class, new FirstConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SecondConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SessionMarkerHandler());
        handler.bind(ConnectionEvent2.class, new FourthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new FifthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new SixthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new ListFilesHandler());
        handler.bind(ConnectionEvent2.class, new SessionListenerHandler());
        handler.bind(ConnectionEvent2.class, new EchoHandler());
        handler.bind(ConnectionEvent2.class, new FileWriteHandler());
        handler.bind(ConnectionEvent2.class, new DirectoryListingHandler());
        handler.bind(ConnectionEvent2.class, new ResponseHandler3());
        handler.bind(ConnectionEvent2.class, new FileListHandler());
        handler.bind(ConnectionEvent2.class, new FourteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new AbstractStatusHandler());
        handler.bind(ConnectionEvent2.class, new DeleteHandler());
        handler.bind(ConnectionEvent2.class, new SeventeenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new EighteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new NineteenthConnectionHandler());
        handler.bind(ConnectionEvent2.class, new AccountPanel());
        handler.bind(ConnectionEvent2.class, new ChannelEofHandler());
        return handler;
    }


}
