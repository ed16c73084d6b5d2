/*
 * Tree node for key store entries, shown as a tab panel with one label whose text is a localized
 * title. The node id is fetched once per instance from a GetIdRequest on the event context. The
 * icon is loaded at class initialization and shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.TabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class KeyStoreEntryItem extends TabPanel implements TreeItem, Identifiable {

  private static final String labelKey = xorDecode(toXorChars(""));
  private static final String titleKey = xorDecode(toXorChars(""));
  private static final String iconPathKey = xorDecode(toXorChars(""));
  private static final Icon icon = new ImageIcon(KeyStoreEntryItem.class.getClassLoader().getResource(iconPathKey), "");
  /**
   * Instance field initializers run after super(context, labelKey) returns, so this reads the
   * context the superclass holds at that point.
   */
  private final String nodeId = new GetIdRequest(context).fire().getId().toString();

  public KeyStoreEntryItem(EventContext context) {
    super(context, labelKey);
    addLabel(labelKey, new StringResource(this.context, titleKey).toString());
    // finish is called only after the label has been added.
    finish();
  }

  /**
   * The tree text comes from the inherited toString.
   */
  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public String getId() {
    return nodeId;
  }

  // Prepares an encoded constant; a single character gets an extra XOR.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x5F;
    }
    return chars;
  }

  // Decodes a string constant with a repeating five-value XOR key.
  private static String xorDecode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      switch (i % 5) {
          case 0: chars[i] ^= 0x4E; break;
          case 1: chars[i] ^= 0x43; break;
          case 2: chars[i] ^= 0x24; break;
          case 3: chars[i] ^= 0x7F; break;
        default: chars[i] ^= 0x5F;
      }
    }
    return new String(chars).intern();
  }
}
