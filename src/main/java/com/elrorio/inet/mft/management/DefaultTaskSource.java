package com.elrorio.inet.mft.management;

import com.elrorio.util.event.EventContext;

/**
 * The client's first task once its window is open: opens the session with the server's management
 * service (connect and log in), so that a wrong address or password shows at once.
 */
public final class DefaultTaskSource extends ManagerTask {

    // setup ----------------------------------------------------------------------------------------------------------

    public DefaultTaskSource(EventContext eventContext) {
        super(eventContext);
    }

    // AbstractTask helpers -------------------------------------------------------------------------------------------

    @Override
    protected void execute() throws Exception {
        createConnection();
    }
}
