package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.EventHandler;

public final class DomainCreatedEvent extends TemplateDomainEvent {

    public DomainCreatedEvent(Domain domain, AccountTemplate template) {
        super(domain, template);
    }

    protected void accept(EventHandler handler) {
        ((TaskEventHandler) handler).onTaskEvent(this);
    }
}
