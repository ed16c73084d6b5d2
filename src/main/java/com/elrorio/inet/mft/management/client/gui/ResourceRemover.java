package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server delete a resource of a domain under a progress dialog; execute() throws what the server
 * reports when the deletion fails.
 */
final class ResourceRemover extends ManagedTask {

  public ResourceRemover(EventContext context, String domainName, String resourceName) {
    super(context, resourceName, new DeleteResourceTask(context, domainName, resourceName));
  }

  public void execute() throws Throwable {
    start();
    assertSuccess();
  }

  private static final class DeleteResourceTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
      new DeleteResourceMsg$Assembler()
    };

    private final String domainName;
    private final String resourceName;

    DeleteResourceTask(EventContext context, String domainName, String resourceName) {
      super(context);
      Assert.notNull(domainName);
      Assert.notNull(resourceName);
      this.domainName = domainName;
      this.resourceName = resourceName;
    }

    @Override
    protected void execute() throws Exception {
      ServiceContext socket = createConnection();
      registerAssemblers(socket, assemblers);
      sendExpectingOk(DeleteResourceMsg.createOutgoing(socket, domainName, resourceName));
    }
  }
}
