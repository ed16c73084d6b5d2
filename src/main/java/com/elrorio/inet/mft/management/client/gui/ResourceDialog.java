/*
 * Dialog for editing an account resource descriptor. The constructor dispatches a
 * ResourceDescriptorEvent for the starting descriptor and hands the event's result to an
 * AccountResourceEditor, which becomes the dialog content. It then titles the dialog with a
 * resource string formatted with that content's text and fixes the size. getResourceDescriptor
 * reads the edited descriptor back from the content, which must be a ResourceEditor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceDialog extends StandardDialog {

  public ResourceDialog(EventContext context, ResourceDescriptor initialDescriptor) {
    // Everything is built inside the super call because no statement may run before it; the title
    // stays empty until setTitle below.
    super(null, "", new AccountResourceEditor(context, new StringResource(context, nameKey).toString(), new StringResource(context, descriptionKey).toString(), new ResourceDescriptorEvent(context, initialDescriptor).dispatch().getResult()), context);
    setTitle(new StringResource(context, titleKey).toString(content.toString()));
    packed = false;
    setSize(470, 650);
  }

  public ResourceDescriptor getResourceDescriptor() {
    return ((ResourceEditor) getContent()).getDescriptor();
  }

  private static char[] scramble(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xb;
    }
    return chars;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String unscramble(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 12;
          break;
        case 1:
          key = 17;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 74;
          break;
        default:
          key = 11;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static final String titleKey = unscramble(scramble(""));
  private static final String descriptionKey = unscramble(scramble(""));
  private static final String nameKey = unscramble(scramble(""));

}
