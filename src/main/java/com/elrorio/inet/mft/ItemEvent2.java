package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p>
 * Event carrying a file item to handlers.
 */
public class ItemEvent2 extends AbstractEvent {

    /**
     * <p> Item carried by the event.
     */
    private final FileInfo2 item;

    /**
     * <p> Creates new event.
     *
     * @param context source bus
     * @param item the item
     */
    public ItemEvent2( EventContext context, FileInfo2 item ) {
        super( context );
        Assert.notNull( item );
        this.item = item;
    }

    /**
     * <p> Retrieves the item.
     * @return item
     */
    public FileInfo2 getItem() {
        return item;
    }

    /**<p> Explicitly sets event as handled.
     */
    public void setHandled() {
        super.setHandled();
    }


    /**
     * <p> Dispatches the event on source bus.
     */
    public ItemEvent2 dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * <p> Defines dispatching method.
     * @param handler given handler
     */
    protected void accept( EventHandler handler ) {
        (( SyncEventHandler) handler).handle( this );
    }
}
