package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

/**
 * Base of the requests addressed to a domain's services.
 */
public abstract class ManagedEvent extends AbstractEvent {

    protected ManagedEvent(EventContext context) {
        super(context);
    }
}
