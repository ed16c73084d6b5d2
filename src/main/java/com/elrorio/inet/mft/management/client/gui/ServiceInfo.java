package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * One row of a domain's services table: what a transport service shows and the checks made against it.
 */
public interface ServiceInfo {

    String getTitle();

    String getAddress();

    String getPortText();

    String getDetails();

    ServiceDescriptor getDescriptor();

    /** Whether the service uses the key of the given alias. */
    boolean usesAlias(String keyAlias);

    /** Whether the service listens on the given address and port. */
    boolean isBoundTo(String host, int port);
}
