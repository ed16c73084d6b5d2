package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

/**
 * A page of a domain in the navigation tree: a tabbed panel with a unique id that knows the name of its domain.
 */
public abstract class IdentifiedTreeItem2 extends AbstractTabbedPanel implements TreeItem, Identifiable, PopupMenuOwner {

    protected final String name;

    private final String id;

    protected IdentifiedTreeItem2(EventContext eventContext, String name) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
        this.id = new GetIdRequest(context).fire().getId().toString();
    }

    public String getDomain() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Called when the page leaves the tree; pages that bind handlers unbind them here.
     */
    public void destroy() {
    }
}
