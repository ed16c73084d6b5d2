/*
 * A settings tree entry that wraps one ManagerPanel2 in a single tab and is configured entirely
 * through its constructor. Icon, title and description are stored as given after null checks, and
 * the panel receives the configuration and the option state. It implements Verifiable by
 * delegating isCorrect to the panel. toString returns the title, which labels both the tab and the
 * tree node.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractTabbedPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;

import javax.swing.Icon;

class ManagerTreeItem extends AbstractTabbedPanel implements Verifiable, TreeItem
{
  private final Icon icon;
  private final String title;
  private final String description;
  private final ManagerPanel2 panel;

  public ManagerTreeItem(EventContext context, Icon icon, String title, String description, boolean optionVisible, ManagerConfiguration configuration, boolean optionChecked)
  {
    super(context);

    Assert.notNull(icon);
    this.icon = icon;

    Assert.notNull(title);
    this.title = title;

    Assert.notNull(description);
    this.description = description;

    // optionVisible must be known when the panel is constructed, so it goes to the constructor
    // rather than a setter.
    panel = new ManagerPanel2(this.context, optionVisible);

    // The tab is added before the configuration and option are applied; its label is the title
    // returned by toString.
    addPanelTab();

    panel.setConfiguration(configuration);
    panel.setOptionChecked(optionChecked);
  }

  public ManagerConfiguration getConfiguration()
  {
    return panel.getConfiguration();
  }

  public boolean isOptionChecked()
  {
    // Reads the option state back from the panel, so it reflects changes made after construction.
    return panel.isOptionChecked();
  }

  public boolean isCorrect()
  {
    return panel.isCorrect();
  }

  public String getText()
  {
    return toString();
  }

  public Icon getIcon()
  {
    return icon;
  }

  public String getDescription()
  {
    return description;
  }

  @Override
  public String toString()
  {
    return title;
  }

  private void addPanelTab()
  {
    tabbedPane.addTab(toString(), panel);
  }
}
