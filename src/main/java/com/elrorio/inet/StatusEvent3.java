/*
 * Event built on a ConnectionContext that adds no state; visiting casts the handler to
 * FileInfoHandler and calls its handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class StatusEvent3 extends ContextEvent2 {

    public StatusEvent3(ConnectionContext context) {
        super(context);
    }

    protected void accept(EventHandler eventHandler) {
        ((FileInfoHandler) eventHandler).handle(this);
    }
}
