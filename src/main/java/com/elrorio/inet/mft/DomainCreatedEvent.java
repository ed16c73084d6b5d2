package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DomainCreatedEvent extends AbstractDomainEvent {

    private final Domain domain;
    private final AccountTemplate template;

    public DomainCreatedEvent(Domain domain, AccountTemplate template) {
        super(domain);
        Assert.notNull(template);
        this.domain = domain;
        this.template = template;
    }

    public Domain getDomain() {
        return domain;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    protected void accept(EventHandler handler) {
        ((TaskEventHandler) handler).onTaskEvent(this);
    }
}
