/*
 * An action that starts a FailoverTask built from a FailoverPanel's input. It first asks the panel
 * to verify its input; on failure it shows the verifier's message, moves focus to the offending
 * component and creates no task. Otherwise it wraps one task in a TaskPerformer titled from a
 * string resource and starts it. An ExecutionException from the performer becomes an ErrorEvent
 * fired on the action's context.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.FailoverTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class RunTaskAction extends ContextAction
{
  private final FailoverPanel panel;

  public RunTaskAction(EventContext context, FailoverPanel panel)
  {
    super(context, strings[3], strings[2]);

    Assert.notNull(panel);

    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e)
  {
    try {
      panel.verifyInput();
      // The task is created only after verification passes, so the manager configuration,
      // substitution and force-start flag are read from already verified input.
      TaskPerformer taskPerformer = new TaskPerformer(getTitle(), true, new AbstractTask[] { createTask() });
      taskPerformer.start();
    } catch (VerificationException ve) {
      // strings[1] is the notification title; the body is the verifier's own message.
      new Notification(context, strings[1], ve.getMessage()).show();
      ve.setFocusToComponent();
    } catch (TaskPerformer.ExecutionException ee) {
      // Execution failures are reported as an ErrorEvent on this context instead of a
      // notification.
      new ErrorEvent(context, ee, true).fire();
    }
  }

  private String getTitle() {
    return new StringResource(context, strings[0]).toString();
  }

  private FailoverTask createTask()
  {
    return new FailoverTask(context, panel.getManagerConfiguration(), panel.getSubstitution(), panel.isForceStart());
  }

  /**
   * Indices 3 and 2 go to the ContextAction constructor, 0 to the task performer title and 1 to
   * the verification notification.
   */
  private static final String[] strings = {
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")),
    decode(unmask("")) };

  // Decodes an obfuscated string constant.
  private static char[] unmask(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // A one-character value gets an extra XOR with 0x3c; longer ones are left as split.
      chars[0] ^= 0x3c;
    }
    return chars;
  }

  /**
   * Each character is XORed in place with the key for its index modulo 5, and the interned string
   * is returned.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 19;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 90;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
