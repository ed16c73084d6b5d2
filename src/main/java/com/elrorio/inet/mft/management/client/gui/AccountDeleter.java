package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.util.event.EventContext;

/**
 * Has the server delete an account of a domain under a progress dialog; delete() throws what the server reports
 * when the deletion fails.
 */
final class AccountDeleter extends ManagedTask {

  public AccountDeleter(EventContext context, String domainName, String login) {
    super(context, login, new DeleteAccountTask(context, domainName, login));
  }

  public void delete() throws Throwable {
    start();
    assertSuccess();
  }
}
