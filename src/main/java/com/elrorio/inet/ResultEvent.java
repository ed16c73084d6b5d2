/*
 * An event that asks handlers for the ChannelConnection stored under a sequence number. await runs
 * the handlers and then calls assertHandled, and only setResult marks the event handled. A handled
 * event therefore carries a connection, and one no handler answered surfaces as a HandleException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ResultEvent extends AbstractHandledEvent {
    private final long sequence;
    private ChannelConnection result;

    public ResultEvent(ServiceContext context, long sequence) {
        super(context);
        this.sequence = sequence;
    }

    public long getSequence() {
        return sequence;
    }

    public ChannelConnection getResult() {
        return result;
    }

    public void setResult(ChannelConnection result) {
        // A null result is passed to Assert.notNull before it is stored and the event is marked
        // handled.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    /**
     * Returns this, so a caller can chain getResult directly after await.
     */
    public ResultEvent await() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResultEventListener) eventHandler).lookupResult(this);
    }
}
