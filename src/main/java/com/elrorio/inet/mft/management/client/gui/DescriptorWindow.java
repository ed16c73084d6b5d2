package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Has the server try a remote resource (connect and log in) under a progress dialog; run() throws what the
 * server reports when the test fails.
 */
final class DescriptorWindow extends ManagedTask {

  public DescriptorWindow(EventContext context, ResourceDescriptor descriptor) {
    super(context, descriptor.toString(), new ResourceTestTask(context, descriptor));
  }

  public void run() throws Throwable {
    start();
    assertSuccess();
  }

  private static final class ResourceTestTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
      new TestResourceMsg$Assembler()
    };

    private final ResourceDescriptor descriptor;

    ResourceTestTask(EventContext context, ResourceDescriptor descriptor) {
      super(context);
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
      ServiceContext socket = createConnection();
      registerAssemblers(socket, assemblers);
      sendExpectingOk(TestResourceMsg.createOutgoing(socket, descriptor));
    }
  }
}
