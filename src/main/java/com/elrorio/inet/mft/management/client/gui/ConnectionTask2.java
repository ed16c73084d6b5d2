/*
 * Connects the management client to its server as a long-running task. It asks for connection
 * settings first when the stored password is invalid, and again after each failed attempt that the
 * user agrees to retry. Each prompt reloads the saved configuration and shows a CredentialsPanel2
 * in a StandardDialog. The entered host, port and password are written back through
 * ConfigurationSaver before the next ServerConnector attempt reads them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationLoader;
import com.elrorio.inet.mft.management.client.ConfigurationSaver;
import com.elrorio.inet.mft.management.client.ServerConnector;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class ConnectionTask2 extends LongTask {

  private static final String titleKey = decodeString(decodeChars(""));
  private static final String confirmMessageKey = decodeString(decodeChars(""));
  private static final String confirmTitleKey = decodeString(decodeChars(""));
  private static final String setupTitleKey = decodeString(decodeChars(""));
  private static final String retryTitleKey = decodeString(decodeChars(""));

  private final EventContext context;

  public ConnectionTask2(EventContext context) {
    super(new StringResource(context, titleKey).toString(), true);
    this.context = context;
  }

  /**
   * Reports success as the inherited error field being null once start returns.
   */
  public boolean succeeded() {
    start();
    return error == null;
  }

  @Override
  protected void performTask() throws Exception {
    // Without a valid stored password, the user must complete the setup dialog first; canceling it
    // ends the task with a bare Exception.
    if (isPasswordMissing() && !configure(true)) {
      throw new Exception();
    }
    // Loops until a connection succeeds. A HandleException leads to another attempt only when the
    // user confirms the retry and then saves new settings; otherwise it is rethrown and ends the
    // task.
    while (true) {
      try {
        new ServerConnector(context).connect();
        return;
      } catch (HandleException e) {
        if (shouldRetry() && configure(false)) {
          continue;
        }
        throw e;
      }
    }
  }

  private boolean isPasswordMissing() {
    ConfigurationLoader loader = new ConfigurationLoader(context).load();
    ManagerConfiguration config = loader.getConfiguration();
    String password = config.getPassword();
    // A password that StringTools.isValidString rejects counts as missing.
    return !StringTools.isValidString(password);
  }

  private boolean shouldRetry() {
    return new Confirmation(context, confirmMessageKey, confirmTitleKey, 0, 0).show();
  }

  /**
   * init chooses the setup title over the retry title and is passed on to the panel. Returns false
   * on cancel, leaving the saved configuration untouched, and true after saving.
   */
  private boolean configure(boolean init) {
    ConfigurationLoader loader = new ConfigurationLoader(context).load();
    ManagerConfiguration config = loader.getConfiguration();
    CredentialsPanel2 panel = new CredentialsPanel2(context, config.getHost(), config.getPort(), config.getPassword(), init);
    String title = new StringResource(context, init ? setupTitleKey : retryTitleKey).toString();
    StandardDialog dialog = new StandardDialog(null, title, panel, context);
    if (showDialog(dialog)) {
      return false;
    } else {
      // The host is taken from the panel's getUsername value, and the loader's source tells the
      // saver where to write.
      config.setHost(panel.getUsername());
      config.setPort(panel.getPort());
      config.setPassword(panel.getPassword());
      ConfigurationSaver saver = new ConfigurationSaver(context, config, loader.getSource());
      saver.save();
      return true;
    }
  }

  /**
   * Returns the canceled flag after the dialog has been shown and disposed, so true means the user
   * canceled.
   */
  private boolean showDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 68);
    }
    return chars;
  }

  /**
   * Same scheme as the other dialogs: each character is XORed with a constant picked by its index
   * modulo 5, and the string is interned.
   */
  private static String decodeString(char[] chars) {
    int i = 0;
    for (; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 59 : i % 5 == 1 ? 108 : i % 5 == 2 ? 82 : i % 5 == 3 ? 93 : 68));
    }
    return new String(chars).intern();
  }
}
