package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Assembler;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

/**
 * The "apply" button of a domain's triggers page (DomainTriggersPanel): the server gets the domain's event service
 * with the triggers as edited (SetEventServiceMsg), then the page keeps them as its applied state
 * (SaveTriggersAction reverts to it).
 */
class EventServiceSaveAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String titleKey = "";

    private final DomainTriggersPanel panel;

    public EventServiceSaveAction(EventContext context, DomainTriggersPanel panel) {
        super(context, name, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            new EventServiceStore(context, panel.getDomain(), panel.getTriggers()).run();
            panel.loadTriggers();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private static final class EventServiceStore extends ManagedTask {
        EventServiceStore(EventContext context, String domainName, Trigger[] triggers) {
            super(context, titleKey, new OkMessageTask(context, new SetEventServiceMsg$Assembler()) {
                private final EventServiceDescriptor descriptor = new EventServiceDescriptor(triggers);

                protected ManagerMsg createMessage(ServiceContext socket) {
                    return SetEventServiceMsg.createOutgoing(socket, domainName, descriptor);
                }
            });
        }

        void run() throws Throwable {
            start();
            assertSuccess();
        }
    }
}
