/*
 * A settings tree entry that is a TabPanel with a fixed title and a classpath icon, both built
 * once when the class loads, so every instance shares them. Its tree label is its own toString.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class BasicTreeItem extends TabPanel implements TreeItem
{
  /**
   * The image is looked up as a resource relative to this class, once for all instances.
   */
  private static final Icon icon = new ImageIcon(BasicTreeItem.class.getResource(decode(unmask(""))), "");
  private static final String title = decode(unmask(""));

  public BasicTreeItem(EventContext context)
  {
    super(context, title);
  }

  public String getText()
  {
    // The tree label is whatever TabPanel's toString yields for this panel.
    return toString();
  }

  public Icon getIcon()
  {
    return icon;
  }

  // Decodes an obfuscated string constant.
  private static char[] unmask(String value)
  {
    char[] chars = value.toCharArray();
    // The extra XOR with 0x2b applies only when the value is exactly one character long.
    if (chars.length == 1) {
      chars[0] ^= 0x2b;
    }
    return chars;
  }

  /**
   * Each character is XORed with one of five keys picked by index % 5, and the result is interned.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 78;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 43;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
