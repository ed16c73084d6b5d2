/*
 * Verifiable editor for service descriptors: accepts decides whether it takes a descriptor, which
 * is then set and read back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.gui.tools.Verifiable;

public interface ServiceEditor extends Verifiable {
    public boolean accepts(ServiceDescriptor sd);

    public ServiceDescriptor getServiceDescriptor();

    public void setServiceDescriptor(ServiceDescriptor sd);

    public void destroy();
}
