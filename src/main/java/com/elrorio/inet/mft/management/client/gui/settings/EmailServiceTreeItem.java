/*
 * A settings tree entry with two tabs: one edits an EmailServiceConfiguration and one edits
 * variable Properties limited to Variables.EMAIL_VARIABLES. Both panels are built in the
 * constructor before addTabs runs, so the service tab always comes first. Callers read the edited
 * state back through getConfiguration, which asks the service panel to build the configuration,
 * and getProperties, which reads the variables panel. isInputValid delegates to the service
 * panel's validation.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class EmailServiceTreeItem extends AbstractTabbedPanel implements TreeItem
{
  private static final Icon icon;
  private final EmailServicePanel servicePanel;
  private final VariablesPanel variablesPanel;

  /**
   * Any failure while building either panel reaches the caller as a Throwable.
   */
  public EmailServiceTreeItem(EventContext context, EmailServiceConfiguration configuration, Properties variables) throws Throwable
  {
    super(context);

    servicePanel = new EmailServicePanel(this.context, configuration);
    variablesPanel = new VariablesPanel(this.context, variables, Variables.EMAIL_VARIABLES);

    addTabs();
  }

  public EmailServiceConfiguration getConfiguration()
  {
    // Delegates to the service panel at call time instead of returning the configuration passed to
    // the constructor.
    return servicePanel.buildConfiguration();
  }

  public Properties getProperties()
  {
    return variablesPanel.getProperties();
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
    // Tab title and tree label use different resources, indices 0 and 1, and each is resolved
    // through the context on every call.
    return new StringResource(context, strings[0]).toString();
  }

  public boolean isInputValid()
  {
    // Only the service panel is validated; the variables tab plays no part in this check.
    return servicePanel.validateInput();
  }

  @Override
  public String toString()
  {
    return new StringResource(context, strings[1]).toString();
  }

  private void addTabs()
  {
    // Each tab is labelled with its panel's toString.
    tabbedPane.addTab(servicePanel.toString(), servicePanel);
    tabbedPane.addTab(variablesPanel.toString(), variablesPanel);
  }

  static {
    // The icon resource is resolved through ManagerPanel's class, once when the class loads.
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
      // One-character values get an extra XOR with 0x59; others are returned as split.
      chars[0] ^= 0x59;
    }
    return chars;
  }

  /**
   * XORs every character with the key for its index % 5 and interns the resulting string.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 35;
          break;
        case 1:
          key = 52;
          break;
        case 2:
          key = 55;
          break;
        case 3:
          key = 3;
          break;
        default:
          key = 89;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
