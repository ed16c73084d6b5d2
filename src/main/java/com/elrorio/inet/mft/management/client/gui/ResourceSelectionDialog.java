/*
 * Dialog that wraps a ResourceDescriptorPanel so a caller can show it and afterwards read the
 * edited ResourceDescriptor through getResource.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class ResourceSelectionDialog
  extends StandardDialog {
  private static final String title;

  /**
   * Copies the characters, XORing a lone character with 61, before decrypt applies its
   * five-position key.
   */
  private static char[] toCharArray(String value) {
    char[] chars = value.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 61;
    }

    return chars;
  }

  // Reverses the XOR obfuscation applied to the string constants.
  private static String decrypt(char[] chars) {
    char[] result = chars;

    for (int i = 0, j = result.length; i < j; i++) {
      result[i] = (char) (result[i] ^ (i % 5 == 0 ? 51 :
        i % 5 == 1 ? 31 :
          i % 5 == 2 ? 123 :
            i % 5 == 3 ? 37 : 61));
    }

    return new String(result).intern();
  }

  static {
    title = decrypt(toCharArray(""));
  }

  public ResourceSelectionDialog(EventContext context) {
    super(null, new StringResource(context, title).toString(),
      new ResourceDescriptorPanel(context, true), context);
    // Clears the inherited packed flag and fixes the size at 470 by 650 pixels.
    packed = false;
    setSize(470, 650);
  }

  public ResourceDescriptor getResource() {
    // The cast holds because the constructor always passes a ResourceDescriptorPanel as the
    // content.
    return ((ResourceDescriptorPanel) getContent()).getDescriptor();
  }
}
