package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;

public abstract class ManagedEvent extends AbstractEvent {

    private final Domain domain;

    protected ManagedEvent(Domain domain) {
        super(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }
}
