package com.elrorio.inet.mft.resources;

import com.elrorio.util.resources.ResourceDescriptor;

public interface ResourceService$Exporter {

    void setDescriptors(ResourceDescriptor[] descriptors);
}
