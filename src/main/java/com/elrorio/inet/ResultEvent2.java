package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the {@link DataConnector} of the session's next transfer.
 */
public class ResultEvent2 extends AbstractEvent {
    private DataConnector result;

    public ResultEvent2(EventContext context) {
        super(context);
    }

    public DataConnector getResult() {
        return result;
    }

    public void setResult(DataConnector result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResultEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResultEvent2Handler) handler).onResultEvent(this);
    }
}
