package com.elrorio.inet;

public class ModuleFactory {

    public synchronized static ChannelRequestHandler createModules() {
        ChannelRequestHandler handler = new ChannelRequestHandler(3);
        handler.bind(ConnectionEvent2.class, new CoreProtocolModule());
        handler.bind(ConnectionEvent2.class, new SuccessStatusHandler());
        handler.bind(ConnectionEvent2.class, new SessionStartHandler());
        handler.bind(ConnectionEvent2.class, new IpRuleDialog());
        handler.bind(ConnectionEvent2.class, new ChannelOpenHandler());
        handler.bind(ConnectionEvent2.class, new ChannelCloseHandler());
        handler.bind(ConnectionEvent2.class, new ServerInitHandler());
        handler.bind(ConnectionEvent2.class, new ReportingHandler());
        handler.bind(ConnectionEvent2.class, new InitHandler());
        handler.bind(ConnectionEvent2.class, new ErrorReportingHandler());
        handler.bind(ConnectionEvent2.class, new RetryHandler());
        handler.bind(ConnectionEvent2.class, new DefaultChannelHandler());
        handler.bind(ConnectionEvent2.class, new SessionHandler5());
        handler.bind(ConnectionEvent2.class, new ProcessingHandler());
        handler.bind(ConnectionEvent2.class, new ExtendedProtocolModule());
        handler.bind(ConnectionEvent2.class, new ErrorStatusHandler());
        handler.bind(ConnectionEvent2.class, new FailureAwareHandler());
        handler.bind(ConnectionEvent2.class, new SessionFailureHandler());
        handler.bind(ConnectionEvent2.class, new IdleTimeoutHandler());
        handler.bind(ConnectionEvent2.class, new ChannelStatusHandler());
        handler.bind(ConnectionEvent2.class, new CacheFlushHandler());
        handler.bind(ConnectionEvent2.class, new DisconnectHandler());
        handler.bind(ConnectionEvent2.class, new SessionHandler3());
        handler.bind(ConnectionEvent2.class, new DeleteFileHandler());
        return handler;
    }
}
