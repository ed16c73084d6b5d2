/*
 * A context action that fetches the directory monitors for the given name through a
 * GetDirectoryMonitorsTask, run by a TaskPerformer with a localized title. It then replaces the
 * table model's monitors with the result. Failures from running the task or updating the model are
 * reported as an ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class TestAction extends ContextAction {

  private static final String nameKey = xorDecode(toXorChars(""));
  private static final String descriptionKey = xorDecode(toXorChars(""));
  private static final String taskTitleKey = xorDecode(toXorChars(""));

  private final DirectoryMonitorTableModel model;
  private final String name;

  public TestAction(EventContext context, String name, DirectoryMonitorTableModel model) {
    super(context, nameKey, descriptionKey);
    Assert.notNull(model);
    this.model = model;
    Assert.notNull(name);
    this.name = name;
  }

  public void actionPerformed(ActionEvent event) {
    // The task is built per click, so each run fetches the current monitors for this name.
    com.elrorio.inet.mft.management.GetDirectoryMonitorsTask cipherParams = new com.elrorio.inet.mft.management.GetDirectoryMonitorsTask(context, name);
    try {
      // start runs before getMonitors is read, so the model changes only after the task has run;
      // if start throws, setMonitors is skipped and the model keeps its old rows.
      new TaskPerformer(new StringResource(context, taskTitleKey).toString(), true, new AbstractTask[]{cipherParams}).start();
      model.setMonitors(cipherParams.getMonitors());
    }
    catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Only a one-character array is changed here, XORed with 64.
   */
  private static char[] toXorChars(String s){
    char[] chars=s.toCharArray();
    if (chars.length == 1) {
      chars[0]^=64;
    }
    return chars;
  }

  // Reverses the XOR encoding of string constants.
  private static String xorDecode(char[] chars) {
    // Each char is XORed with one of five key values, chosen by its index mod 5; for example,
    // index 9 uses the index-4 key 64.
    for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
      chars[i] ^= switch (i % 5) {
        case 0: yield 28;
        case 1: yield 60;
        case 2: yield 58;
        case 3: yield 36;
        case 4: yield 64;
        default: yield 0;
      };
    }
    return new String(chars).intern();
  }

}
