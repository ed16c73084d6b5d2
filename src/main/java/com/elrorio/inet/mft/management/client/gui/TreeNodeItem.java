package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * A navigation tree page that edits one service descriptor of a domain: the descriptor as edited, and taking
 * over (load) or throwing away (save back into the page) the edits.
 */
interface TreeNodeItem {
    ServiceDescriptor getServiceDescriptor();

    void loadDescriptor();

    void saveDescriptor();
}
