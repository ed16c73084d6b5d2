package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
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
            super(context, titleKey, new SetEventServiceTask(context, domainName, new EventServiceDescriptor(triggers)));
        }

        void run() throws Throwable {
            start();
            assertSuccess();
        }
    }

    private static final class SetEventServiceTask extends ManagerTask {
        private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new SetEventServiceMsg$Assembler()
        };

        private final String domainName;
        private final EventServiceDescriptor descriptor;

        SetEventServiceTask(EventContext context, String domainName, EventServiceDescriptor descriptor) {
            super(context);
            this.domainName = domainName;
            this.descriptor = descriptor;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, assemblers);
            sendExpectingOk(SetEventServiceMsg.createOutgoing(socket, domainName, descriptor));
        }
    }
}
