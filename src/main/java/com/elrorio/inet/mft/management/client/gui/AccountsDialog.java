/*
 * Loads the accounts of one domain as a managed task. The constructor hands a new AccountManager
 * to the ManagedTask base as its task. The getters cast the inherited task field back to that type
 * to read the loaded accounts. startDialog returns this, so a caller can chain a getter directly
 * after it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AccountManager;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Map;

final class AccountsDialog extends ManagedTask {

  private static final String titleKey = decodeString(prepareChars(""));

  public AccountsDialog(EventContext context, String domainName) {
    super(context, new StringResource(context, titleKey).toString(), new AccountManager(context, domainName));
  }

  public Account[] getAccounts() {
    return ((AccountManager) task).getAccounts();
  }

  public Map getAccountMap() {
    return ((AccountManager) task).getAccountMap();
  }

  /**
   * assertSuccess is called right after start, so any failure it reports reaches the caller here
   * rather than surfacing later in a getter.
   */
  public AccountsDialog startDialog() throws Throwable {
    start();
    assertSuccess();
    return this;
  }

  private static char[] prepareChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 65);
    }
    return chars;
  }

  /**
   * Each character is XORed with one of five constants chosen by its index modulo 5; for example,
   * index 7 gives 7 % 5 = 2 and uses the third constant. The result is interned, so equal keys
   * share one instance.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 93 : i % 5 == 1 ? 65 : i % 5 == 2 ? 35 : i % 5 == 3 ? 84 : 65));
    }
    return new String(chars).intern();
  }
}
