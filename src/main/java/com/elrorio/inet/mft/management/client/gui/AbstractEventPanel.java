package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

/**
 * Base of the resource panel factories (FTP, SFTP, WebDAV): each answers, for its resource type, the editor of a
 * descriptor (ResourceDescriptorEvent), a copy of a descriptor (ResourceEvent) and a new editor (ClientConfig).
 */
public abstract class AbstractEventPanel implements ResourceDescriptorHandler, SelectionEventHandler, ExportEventHandler {

    protected final EventContext context;

    protected AbstractEventPanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ResourceDescriptorEvent.class, this);
        this.context.bind(ResourceEvent.class, this);
        this.context.bind(ClientConfig.class, this);
    }

    /**
     * The aliases of the client key pairs in the key store, which a resource may use to log in.
     */
    protected String[] loadAliases() {
        try {
            return KeystoreManager.load(context).getKeyPairMap().getAliases();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
            return new String[0];
        }
    }
}
