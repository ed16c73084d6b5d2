package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Supplies the editors and copies of WebDAV resource descriptors, as FtpResourceVisitor and
 * SftpResourceEventHandler do for FTP and SFTP.
 */
public class ResourcePanelFactory extends AbstractEventPanel {

    public ResourcePanelFactory(EventContext context) {
        super(context);
    }

    public void handle(ResourceDescriptorEvent event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            event.setResult(new WebDavResourcePanel(context, (WebDavResourceDescriptor) descriptor));
        }
    }

    public void handleSelection(ResourceEvent event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            event.setResult(new WebDavResourceDescriptor((WebDavResourceDescriptor) descriptor));
        }
    }

    public void handleEvent(ClientConfig event) {
        event.addEditor(new WebDavResourcePanel(context, true));
    }
}
