package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * The "revert" button of a domain's IP rules page: the table shows the rules as last applied again
 * (IPAccessRulesPanel.applyRules), dropping the edits made since.
 */
final class InvokeTargetAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";

    private final IPAccessRulesPanel panel;

    public InvokeTargetAction(EventContext context, IPAccessRulesPanel panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent event) {
        panel.applyRules();
    }
}
