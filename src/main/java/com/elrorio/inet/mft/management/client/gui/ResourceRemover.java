package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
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
    super(context, resourceName, new OkMessageTask(context, new DeleteResourceMsg$Assembler()) {
      {
        Assert.notNull(domainName);
        Assert.notNull(resourceName);
      }

      protected ManagerMsg createMessage(ServiceContext socket) {
        return DeleteResourceMsg.createOutgoing(socket, domainName, resourceName);
      }
    });
  }

  public void execute() throws Throwable {
    start();
    assertSuccess();
  }
}
