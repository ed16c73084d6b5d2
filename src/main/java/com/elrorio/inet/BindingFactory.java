package com.elrorio.inet;

public class BindingFactory {

    public synchronized static ChannelRequestHandler createBindings() {
        ChannelRequestHandler bindings = new ChannelRequestHandler(2);
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding1());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding2());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding3());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding4());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding5());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding6());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding7());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding8());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding9());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding10());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding11());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding12());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding13());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding14());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding15());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding16());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding17());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding18());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding19());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding20());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding21());
        bindings.bind(ConnectionEvent2.class, new ConnectionEventBinding22());

        return bindings;
    }
}
