package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.ConfigurationLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Root node of the navigation tree: the managed server, named by the host the client connects to.
 * The domains' nodes hang below it.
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
        return new ConfigurationLoader(context).load().getConfiguration().getHost();
    }

    public Icon getIcon() {
        return null;
    }
}
