/*
 * Handles events for FTP resource descriptors. A descriptor event gets an FtpResourcePanel built
 * from loaded aliases. A selection event gets a copy of the descriptor. A client config event gets
 * a new FtpResourcePanel constructed with a true flag. Descriptors of other types leave the
 * event's result unset.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public class FtpResourceVisitor extends AbstractEventPanel {

    public FtpResourceVisitor(EventContext context) {
        super(context);
    }

    public void handle(ResourceDescriptorEvent event) {
        ResourceDescriptor descr = event.getDescriptor();
        if (descr instanceof FtpResourceDescriptor) {
            event.setResult(new FtpResourcePanel(context, loadAliases(), (FtpResourceDescriptor) descr));
        }
    }

    public void handleSelection(ResourceEvent event) {
        ResourceDescriptor descr = event.getDescriptor();
        if (descr instanceof FtpResourceDescriptor) {
            event.setResult(new FtpResourceDescriptor((FtpResourceDescriptor) descr));
        }
    }

    public void handleEvent(ClientConfig event) {
        event.addEditor(new FtpResourcePanel(context, loadAliases(), true));
    }

}
