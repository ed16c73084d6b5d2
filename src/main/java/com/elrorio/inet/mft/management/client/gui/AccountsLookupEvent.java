package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the open account list of a domain for the accounts it holds.
 */
public class AccountsLookupEvent extends AbstractEvent {

  private final String name;

  private Account[] accounts;

  public AccountsLookupEvent(EventContext context, String name) {
    super(context);
    Assert.notNull(name);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Account[] getAccounts() {
    return accounts;
  }

  public void setAccounts(Account[] accounts) {
    Assert.notNull(accounts);
    this.accounts = accounts;
    setHandled();
  }

  public AccountsLookupEvent fire() {
    iterateHandlers();
    assertHandled();
    return this;
  }

  @Override
  protected void accept(EventHandler eventhandler) {
    ((InfoProvider) eventhandler).provideMonitors(this);
  }
}
