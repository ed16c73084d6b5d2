package com.elrorio.inet.mft.common;

/**
 * A domain was started or stopped (the domain, its name); the subclasses give the handler.
 */
public abstract class DomainStateEvent extends AbstractDomainEvent {

    private final Domain domain;

    protected DomainStateEvent(Domain domain) {
        super(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getDomainName() {
        return domain.getName();
    }
}
