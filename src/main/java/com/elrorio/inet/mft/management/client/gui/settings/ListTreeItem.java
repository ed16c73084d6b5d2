/*
 * A settings tree entry with one tab holding a StringListPanel seeded from the given array.
 * getItems reads the current list back from that panel. The tab title and tree label come from
 * separate resources resolved on each call, and the icon is loaded once for all instances.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ListTreeItem extends AbstractTabbedPanel implements TreeItem
{
  private static final Icon icon;

  private final StringListPanel panel;

  public ListTreeItem(EventContext context, String[] items)
  {
    super(context);

    panel = new StringListPanel(this.context, items);

    addTabs();
  }

  public String[] getItems()
  {
    // Delegates to the panel at call time rather than returning the array given to the
    // constructor.
    return panel.getItems();
  }

  public String getText()
  {
    return toString();
  }

  public Icon getIcon()
  {
    return icon;
  }

  public String getTitle()
  {
    return new StringResource(context, strings[0]).toString();
  }

  @Override
  public String toString()
  {
    return new StringResource(context, strings[1]).toString();
  }

  private void addTabs()
  {
    // The single tab is labelled with the panel's toString.
    tabbedPane.addTab(panel.toString(), panel);
  }

  static {
    // The icon is resolved through ManagerPanel's class when this class loads.
    icon = new ImageIcon(ManagerPanel.class.getResource(decode(unmask(""))), "");
  }

  private static final String[] strings = {
    decode(unmask("")),
    decode(unmask("")) };

  // Decodes an obfuscated string constant.
  private static char[] unmask(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character value gets the extra XOR with 0x15.
      chars[0] ^= 0x15;
    }
    return chars;
  }

  /**
   * Characters are XORed with five keys in turn by index % 5, and the interned result is returned.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 75;
          break;
        case 1:
          key = 7;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 21;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
