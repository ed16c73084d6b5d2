/*
 * Static helpers that look up a domain's accounts and groups by firing events on the given
 * context. getAdminLogins filters the looked-up accounts down to their logins.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class AccountTools {
    public static int earlyExit;

  /**
   * An account counts only when getAdministration() is non-null. Logins keep lookup order, and an
   * empty lookup yields an empty array.
   */
  public static String[] getAdminLogins(String domainName, EventContext context) {
    Account[] accounts = new AccountsLookupEvent(context, domainName).fire().getAccounts();
    List adminLogins = new LinkedList();
    for (int i = 0; i < accounts.length; i++) {
      Account account = accounts[i];
      if (account.getAdministration() != null) {
        adminLogins.add(account.getLogin());
      }
    }
    return (String[]) adminLogins.toArray(new String[adminLogins.size()]);
  }

  public static Group[] getGroups(String domainName, EventContext context) {
    return new GroupListEvent(context, domainName).dispatch().getGroups();
  }

  private AccountTools() {}
}
