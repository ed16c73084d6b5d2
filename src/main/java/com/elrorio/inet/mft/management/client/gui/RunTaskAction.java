/*
 * A context action runs an ObjectTask, through a TaskPerformer, on the domain and service
 * descriptor taken from a PasswordServicePanel. It then asks that panel to reload its descriptor.
 * Any Throwable from building, starting or reloading is reported by firing an ErrorEvent and does
 * not propagate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ObjectTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

class RunTaskAction extends ContextAction {

  /**
   * Order matters: index 2 is passed as the action title, index 1 as its description, and index 0
   * as the resource key for the task performer's title.
   */
  private static final String[] strings = {
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
  };

  private final PasswordServicePanel source;

  public RunTaskAction(EventContext context, PasswordServicePanel source) {
    super(context, strings[2], strings[1]);
    Assert.notNull(source);

    this.source = source;
  }

  public void actionPerformed(ActionEvent event) {
    try {
      // Domain and descriptor are read from source when the action fires, not when it is built, so
      // the task gets the panel's current values.
      TaskPerformer tp = new TaskPerformer(new StringResource(context, strings[0]).toString(), true,
        new AbstractTask[]{new ObjectTask(context, source.getDomain(), source.getServiceDescriptor())});
      tp.start();
      // Called once start returns. A failure in start or here is caught below.
      source.loadDescriptor();
    } catch (Throwable throwable) {
      new ErrorEvent(context, throwable, true).fire();
    }
  }

  // XOR-decodes an obfuscated string constant
  private static char[] decodeChars(String x) {
      // A one-char input is XORed with 7. Any other length is returned unchanged.
      char[] value = x.toCharArray();
      if (value.length == 1) {
          value[0] = (char) (value[0] ^ 7);
      }
      return value;
  }

  /**
   * Keys cycle by i % 5 through 124, 60, 18, 122 and 7. For example, index 9 gives 9 % 5 = 4 and
   * key 7. Works in place and returns the interned string.
   */
  private static String decodeString(char[] value) {
      int len = value.length;
      for (int i = 0; i < len; i++) {
          int key;
          int lsb = i % 5;
          switch (lsb) {
              case 0:
                  key = 124;
                  break;
              case 1:
                  key = 60;
                  break;
              case 2:
                  key = 18;
                  break;
              case 3:
                  key = 122;
                  break;
              default:
                  key = 7;
                  break;
          }
          value[i] = (char) (value[i] ^ key);
      }
      return new String(value).intern();
  }
}
