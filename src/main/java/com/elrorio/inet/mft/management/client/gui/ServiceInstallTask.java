package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Has the server try an authentication service with a login and password under a progress dialog; run() throws
 * what the server reports when the test fails.
 */
final class ServiceInstallTask extends ManagedTask {

  public ServiceInstallTask(EventContext context, ServiceDescriptor descriptor, String login, String password) {
    super(context, descriptor.toString(), new OkMessageTask(context, new TestAuthenticationServiceMsg$Assembler()) {
      {
        Assert.notNull(descriptor);
      }

      protected ManagerMsg createMessage(ServiceContext socket) {
        return TestAuthenticationServiceMsg.createOutgoing(socket, descriptor, login, password);
      }
    });
  }

  public void run() throws Throwable {
    start();
    assertSuccess();
  }
}
