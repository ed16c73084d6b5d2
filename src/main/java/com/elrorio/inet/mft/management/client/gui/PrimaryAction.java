package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * The "apply" button of a domain's limits page (ServiceLimitsPanel): the server gets the domain's restriction
 * services as edited (ServicesTask), then the page keeps them as its applied state (RunAction reverts to it).
 */
class PrimaryAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";

    private final ServiceLimitsPanel target;

    public PrimaryAction(EventContext eventContext, ServiceLimitsPanel serviceLimitsPanel) {
        super(eventContext, name, description);
        Assert.notNull(serviceLimitsPanel);
        target = serviceLimitsPanel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            new ServicesTask(context, target.getDomain(), target.getServiceDescriptors()).execute();
            target.updateDescriptors();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
