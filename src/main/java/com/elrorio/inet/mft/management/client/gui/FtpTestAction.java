/*
 * Tests an FTP resource described by the panel's form. Only a form that reports itself correct
 * goes on. If the descriptor asks for credentials, the user is prompted first and the answers are
 * written into the descriptor. A DescriptorWindow is then run with it. Normal completion shows a
 * success notification, while any Throwable from the run or from the notification goes to an
 * ErrorEvent instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class FtpTestAction extends ContextAction {

  public FtpTestAction(EventContext context, FtpResourcePanel form) {
    super(context, name, description);
    Assert.notNull(form);
    this.form = form;
  }

  public void actionPerformed(ActionEvent event) {
    if (!form.isCorrect()) {
      return;
    }
    // The cast requires the form to yield an FtpResourceDescriptor; any other type would throw
    // here, outside the try block, and so would not reach the ErrorEvent.
    FtpResourceDescriptor descriptor = (FtpResourceDescriptor) form.getDescriptor();
    if (descriptor.getUsingCredentials()) {
      CredentialsDialog dialog = new CredentialsDialog(context);
      // A cancelled dialog stops the test before the descriptor is touched.
      if (runCredentialsDialog(dialog)) {
        return;
      }
      // Credentials are copied only after the dialog closed without cancel, so the run below sees
      // what the user typed.
      descriptor.setUsername(dialog.getUsername());
      descriptor.setPassword(dialog.getPassword());
    }
    try {
      new DescriptorWindow(context, descriptor).run();
      new Notification(context, successMessage, successTitle, 1).show();
    }
    catch (Throwable t) {
      // Catching Throwable means Errors as well as exceptions are reported through the event
      // rather than escaping the action.
      new ErrorEvent(context, t, true).fire();
    }
  }

  /**
   * Shows the dialog, disposes of it, then returns true when the user cancelled, so a true result
   * tells the caller to stop.
   */
  private boolean runCredentialsDialog(CredentialsDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x61;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 3;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 97;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String description = decodeString(decodeChars(""));
  private static final String name = decodeString(decodeChars(""));
  private static final String successTitle = decodeString(decodeChars(""));
  private static final String failureTitle = decodeString(decodeChars(""));
  private static final String successMessage = decodeString(decodeChars(""));
  private static final String failureMessage = decodeString(decodeChars(""));
  private final FtpResourcePanel form;

}
