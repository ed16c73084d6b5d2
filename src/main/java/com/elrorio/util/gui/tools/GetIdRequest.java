package com.elrorio.util.gui.tools;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers of the context for a new unique id; handlers implement {@link GetIdRequest$Handler}.
 */
public class GetIdRequest extends AbstractEvent {
    private Object id;

    public GetIdRequest(EventContext context) {
        super(context);
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetIdRequest$Handler) handler).handle(this);
    }
}
