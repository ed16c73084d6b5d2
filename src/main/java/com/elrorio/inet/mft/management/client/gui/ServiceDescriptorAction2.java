package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * The "test" button of a log service page: the server tries the log service as edited (TestLogServiceMsg) and
 * the result is shown. DbStoreServiceAction tests a data store the same way with its own message.
 */
public class ServiceDescriptorAction2 extends ContextAction {
    public static int flag;
    private static final String name = "";
    private static final String description = "";
    private static final String successTitle = "";
    private static final String successMessage = "";
    private final ServiceEditor serviceHolder;

    public ServiceDescriptorAction2(EventContext context, ServiceEditor serviceHolder) {
        super(context, name, description);
        Assert.notNull(serviceHolder);
        this.serviceHolder = serviceHolder;
    }

    public void actionPerformed(ActionEvent event) {
        if (!serviceHolder.isCorrect()) {
            return;
        }
        ServiceDescriptor descriptor = serviceHolder.getServiceDescriptor();
        try {
            new LogServiceTest(context, descriptor, this).run();
            new Notification(context, successTitle, successMessage, 1).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    protected ManagerMsgAssembler createAssembler() {
        return new TestLogServiceMsg$Assembler();
    }

    protected ManagerMsg createTestMessage(ServiceContext socket, ServiceDescriptor descriptor) {
        return TestLogServiceMsg.createOutgoing(socket, descriptor);
    }

    private static final class LogServiceTest extends ManagedTask {

        LogServiceTest(EventContext context, ServiceDescriptor descriptor, ServiceDescriptorAction2 action) {
            super(context, descriptor.toString(), new OkMessageTask(context, action.createAssembler()) {
                {
                    Assert.notNull(descriptor);
                }

                protected ManagerMsg createMessage(ServiceContext socket) {
                    return action.createTestMessage(socket, descriptor);
                }
            });
        }

        void run() throws Throwable {
            start();
            assertSuccess();
        }
    }
}
