/*
 * Base for manager protocol messages, each carrying a long id fixed at construction.
 * getId(context) obtains a new id by firing a GetIdRequest, and send dispatches the message as a
 * SourcedEvent on its context. accept with a handler and channel does nothing here; subclasses
 * override it.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.BaseRequest;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.SourcedEvent;
import com.elrorio.util.event.HandleException;

public abstract class ManagerMsg extends BaseRequest {

    protected final static int MAX_RAW_DATA_SIZE = 100;

    protected final long id;
    public static int instanceCount = 0;

    public static long getId(ConnectionContext context) {
        long id = new GetIdRequest(context).fire().getId();
        return id;
    }

    /**
     * Caps a dump size at MAX_RAW_DATA_SIZE: 250 gives 100, and 40 gives 40.
     */
    protected static int adjustSize(int size) {
        return size < MAX_RAW_DATA_SIZE ? size : MAX_RAW_DATA_SIZE;
    }

    protected ManagerMsg(ConnectionContext context, long id) {
        super(context);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void send() {
        try {
            new SourcedEvent(getContext(), this).dispatch();
        } catch (HandleException e) {
        }
    }

    public void accept(ManagerMsg$MessageHandler o, MessageChannel messageChannel) throws Exception {
    }

}
