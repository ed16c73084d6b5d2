/*
 * Base for tabbed panels shown as tree items, with a name given at construction and an id taken
 * once from a GetIdRequest fired on the context. Both are final, so getName and getId return the
 * same values for the panel's life; destroy does nothing here.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;

public abstract class IdentifiableTreePanel extends AbstractTabbedPanel
    implements Identifiable, PopupMenuOwner, TreeItem, Destroyable
{

    protected IdentifiableTreePanel(EventContext context, String name)
    {
        super(context);
        Assert.notNull(name);
        this.name = name;
        // this.context is set by super(context), which must run before the request can be fired on
        // it.
        identifier = (new GetIdRequest(this.context)).fire().getId().toString();
    }

    public String getName()
    {
        return name;
    }

    public String getId()
    {
        return identifier;
    }

    public void destroy()
    {
    }

    protected final String name;
    protected final String identifier;
    public static int counter = 0;

}
