package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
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
    super(context, descriptor.toString(), new AuthenticationTestTask(context, descriptor, login, password));
  }

  public void run() throws Throwable {
    start();
    assertSuccess();
  }

  private static final class AuthenticationTestTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
      new TestAuthenticationServiceMsg$Assembler()
    };

    private final ServiceDescriptor descriptor;
    private final String login;
    private final String password;

    AuthenticationTestTask(EventContext context, ServiceDescriptor descriptor, String login, String password) {
      super(context);
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
      this.login = login;
      this.password = password;
    }

    @Override
    protected void execute() throws Exception {
      ServiceContext socket = createConnection();
      registerAssemblers(socket, assemblers);
      sendExpectingOk(TestAuthenticationServiceMsg.createOutgoing(socket, descriptor, login, password));
    }
  }
}
