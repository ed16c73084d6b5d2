package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;

/**
 * An event of a domain and an account template (the domain, the template); the subclasses give the handler.
 */
public abstract class TemplateDomainEvent extends AbstractDomainEvent {

    private final Domain domain;
    private final AccountTemplate template;

    protected TemplateDomainEvent(Domain domain, AccountTemplate template) {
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
}
