package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event representing some sort of account activity.
 */
public class AccountEvent extends AccountEventBase {

    /**
     * Constructs an AccountEvent.
     *
     * @param context context in which the event originated.
     * @param account account.
     * @param current current file.
     */
    public AccountEvent(EventContext context, Account account, VfsFile current) {
        super(context, account, current, true);
    }

    /**
     * Passes this event to an {@link AccountEventHandler}.
     *
     * @param eventHandler account event handler.
     */    
    protected void accept(EventHandler eventHandler) {
        ((AccountEventHandler)eventHandler).onUploadAborted(this);
    }
}
