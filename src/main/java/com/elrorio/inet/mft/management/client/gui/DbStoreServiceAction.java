package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

/**
 * The "test" button of the database data store page (DbStoreServicePanel): the server tries the data store as edited
 * (TestDatastoreServiceMsg) and the result is shown.
 */
public class DbStoreServiceAction extends ContextAction {
    private static final String name = "";
    private static final String description = "";
    private static final String successTitle = "";
    private static final String successMessage = "";
    private final ServiceEditor serviceHolder;

    public DbStoreServiceAction(EventContext context, ServiceEditor serviceHolder) {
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
            new DatastoreTest(context, descriptor).run();
            new Notification(context, successTitle, successMessage, 1).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private static final class DatastoreTest extends ManagedTask {

        DatastoreTest(EventContext context, ServiceDescriptor descriptor) {
            super(context, descriptor.toString(), new DatastoreTestTask(context, descriptor));
        }

        void run() throws Throwable {
            start();
            assertSuccess();
        }
    }

    private static final class DatastoreTestTask extends ManagerTask {
        private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new TestDatastoreServiceMsg$Assembler()
        };

        private final ServiceDescriptor descriptor;

        DatastoreTestTask(EventContext context, ServiceDescriptor descriptor) {
            super(context);
            Assert.notNull(descriptor);
            this.descriptor = descriptor;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, assemblers);
            sendExpectingOk(TestDatastoreServiceMsg.createOutgoing(socket, descriptor));
        }
    }
}
