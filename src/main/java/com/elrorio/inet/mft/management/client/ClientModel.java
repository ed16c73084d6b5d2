package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

/**
 * The domains the management client shows, each as a set of navigation nodes.
 */
public interface ClientModel {

    NavigationNodes[] getDomains();

    NavigationNodes addDomain(DomainDescriptor descriptor) throws Throwable;

    void removeDomain(String domainName);

    boolean containsDomain(String domainName);
}
