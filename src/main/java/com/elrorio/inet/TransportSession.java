package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Serves the connections of an SSH listener: binds its handlers in each new connection's context,
 * sends the startup banner and the server's identification, reads the client's, and starts the transport.
 */
public class TransportSession extends ConnectHandler implements SessionHandler, UpdateHandler {

    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";

    private final String banner;
    private final VersionedName version;
    private final Set types = new LinkedHashSet();

    public TransportSession(long timeout, String banner, VersionedName version) {
        super(timeout);
        Assert.notNull(version);
        this.banner = banner;
        this.version = version;
    }

    @Override
    public void bind(Class type, EventHandler handler) {
        super.bind(type, handler);
        types.add(type);
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.bind(DispatchEvent.class, this);
        for (Iterator i = types.iterator(); i.hasNext();) {
            Class type = (Class) i.next();
            Collection handlers = getHandlers(type);
            if (handlers == null) {
                continue;
            }
            for (Iterator j = handlers.iterator(); j.hasNext();) {
                context.bind(type, (EventHandler) j.next());
            }
        }
    }

    @Override
    public void handle(DispatchEvent event) {
        ServiceContext context = event.getContext();
        try {
            OutputStream out = context.getConnection().getOutputStream();
            if (banner != null && banner.length() > 0) {
                out.write((banner + LINE_END).getBytes(CHARSET));
            }
            out.write((version + LINE_END).getBytes(CHARSET));
            out.flush();
        } catch (IOException e) {
            context.disconnect();
            event.setHandled();
            return;
        }
        SessionAttributes2.setPrimary(context, version);
        new RequestEvent2(context, version).fireHandlers();
        super.handle(event);
    }
}
