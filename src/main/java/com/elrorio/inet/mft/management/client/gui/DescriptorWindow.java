package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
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
    super(context, descriptor.toString(), new OkMessageTask(context, new TestResourceMsg$Assembler()) {
      {
        Assert.notNull(descriptor);
      }

      protected ManagerMsg createMessage(ServiceContext socket) {
        return TestResourceMsg.createOutgoing(socket, descriptor);
      }
    });
  }

  public void run() throws Throwable {
    start();
    assertSuccess();
  }
}
