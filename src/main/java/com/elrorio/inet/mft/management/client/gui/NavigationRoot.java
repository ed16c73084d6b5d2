package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Root node of the navigation tree: the managed server; the domains' nodes hang below it.
 * It has no label or icon of its own.
 */
final class NavigationRoot extends JPanel implements TreeItem {

    private final EventContext context;
    private final ClientModel model;

    public NavigationRoot(EventContext context, ClientModel model) {
        Assert.notNull(context);
        Assert.notNull(model);
        this.context = context;
        this.model = model;
    }

    public String getText() {
        return null;
    }

    public Icon getIcon() {
        return null;
    }
}
