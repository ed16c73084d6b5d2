/*
 * Builds the request handler for connection events by binding a fixed list of twenty-two handler
 * instances to the ConnectionEvent2 type in one place. Each call returns a new, separately
 * populated ChannelRequestHandler. The method is synchronized on the class, so concurrent callers
 * build their tables one at a time rather than interleaving.
 */
package com.elrorio.inet;

public class BindingFactory {

    public synchronized static ChannelRequestHandler createBindings() {
        // The argument 2 is passed straight to the ChannelRequestHandler constructor, which
        // defines what it means.
        ChannelRequestHandler bindings = new ChannelRequestHandler(2);
        // Every binding uses the same event class, so each handler below is registered for
        // ConnectionEvent2 in the order written. Adding a handler means adding one more bind call
        // before the return.
        bindings.bind(ConnectionEvent2.class, new FirstConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new SecondConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new SessionMarkerHandler());
        bindings.bind(ConnectionEvent2.class, new FourthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new FifthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new SixthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new ListFilesHandler());
        bindings.bind(ConnectionEvent2.class, new SessionListenerHandler());
        bindings.bind(ConnectionEvent2.class, new EchoHandler());
        bindings.bind(ConnectionEvent2.class, new FileWriteHandler());
        bindings.bind(ConnectionEvent2.class, new DirectoryListingHandler());
        bindings.bind(ConnectionEvent2.class, new ResponseHandler3());
        bindings.bind(ConnectionEvent2.class, new FileListHandler());
        bindings.bind(ConnectionEvent2.class, new FourteenthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new AbstractStatusHandler());
        bindings.bind(ConnectionEvent2.class, new RenameHandler());
        bindings.bind(ConnectionEvent2.class, new DeleteHandler());
        bindings.bind(ConnectionEvent2.class, new SeventeenthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new EighteenthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new NineteenthConnectionHandler());
        bindings.bind(ConnectionEvent2.class, new AccountPanel());
        bindings.bind(ConnectionEvent2.class, new ChannelEofHandler());

        return bindings;
    }
}
