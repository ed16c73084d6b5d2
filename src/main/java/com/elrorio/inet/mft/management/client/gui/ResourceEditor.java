package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.ResourceDescriptor;

public interface ResourceEditor extends Verifiable {
    public boolean supports(ResourceDescriptor descriptor);

    public ResourceDescriptor getDescriptor();

    public void setDescriptor(ResourceDescriptor descriptor);
}
