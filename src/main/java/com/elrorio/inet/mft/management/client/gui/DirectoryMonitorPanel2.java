/*
 * Shows a domain's directory monitors as a sortable table tab, with add, edit, delete and test
 * actions, a one-line usage summary and a popup menu. The constructor reads the monitors from the
 * domain's directory monitor service descriptor and wraps them in one table model that the table,
 * every action and getInfo share. It then configures the table, builds the layout and disables
 * edit and delete so they start off with no row selected. Package-level static accessors let a
 * selection listener reach the table and the edit and delete actions. UI strings come from a
 * static label table filled at class load by the decode helper.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Represents directory monitor service configuration panel.
 */
public final class DirectoryMonitorPanel2
  extends IdentifiedTreeItem2
{

  /**
   * One icon shared by all instances, loaded once from a class resource.
   */
  private static final Icon icon = new ImageIcon(DirectoryMonitorPanel2.class.getResource(decode(toXorChars(""))), "");
  /**
   * Holds the monitors that the table, the four actions and getInfo all read.
   */
  private final DirectoryMonitorTableModel monitorModel;
  private final JTable table;
  private final Action addAction;
  private final Action editAction;
  private final Action deleteAction;
  private final Action testAction;
  public static boolean flag;
  /**
   * Bytes per megabyte number
   */
  private static final long BYTES_PER_MB = 1048576;
  /**
   * Index 0 is the layout constraint for the buttons panel, 1 the panel title and tab text, 2 the
   * constraint for the table's scroll pane, and 3 the resource key for the getInfo summary.
   */
  private static final String[] labels = {
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
    decode(toXorChars("")),
  };

  /**
   * Creates the panel for the monitors of the given domain.
   *
   * @param ctx the event context
   * @param domainDescriptor the domain whose monitors are shown
   */
  public DirectoryMonitorPanel2(EventContext ctx, DomainDescriptor domainDescriptor)
  {
    super(ctx, domainDescriptor.getName());
    boolean b = flag;
    // The monitors are looked up before the actions are built because each action takes this
    // model.
    monitorModel = new DirectoryMonitorTableModel(this.context, findMonitors(domainDescriptor));
    table = new JTable();
    addAction = new DirectoryMonitorAction(this.context, domainDescriptor.getName(), monitorModel);
    editAction = new EditMonitorAction(this.context, domainDescriptor.getName(), table, monitorModel);
    deleteAction = new DeleteAction2(this.context, domainDescriptor.getName(), table, monitorModel);
    deleteAction.setEnabled(false);
    testAction = new TestAction(this.context, name, monitorModel);
    new Informer(this).registerComponent(table);
    // The table is configured before initLayout places it in the tab, and edit and delete are
    // disabled last so they start off while no row is selected.
    configureTable();
    initLayout();
    disableActions();
    if (AbstractEvent.state != 0)
      flag = (!b);
  }

  /**
   * Returns null when there are no monitors; otherwise it formats the row count with the total
   * used and total quota in whole megabytes through labels[3]. Monitors without a quota add
   * nothing to either sum. Example: three monitors, two with quotas of 10485760 and 5242880 bytes
   * using 1048576 and 524288 bytes, give count 3, used 1 MB (1572864 / 1048576, truncated) and
   * quota 15 MB.
   */
  @Override
  public String getInfo()
  {
    boolean b = flag;
    int count = monitorModel.getRowCount();
    if (count == 0) return null;
    long totalQuota = 0;
    long totalUsed = 0;
    DirectoryMonitor[] mons = monitorModel.getMonitors();
    int i = 0;
    while (i < mons.length) {
      DirectoryQuota quota = mons[i].getQuota();
      if (quota != null) {
        totalUsed += quota.getCurrentValue();
        totalQuota += quota.getValue();
      }
      i++;
      if (b) break;
    }
    return new StringResource(context, labels[3], new Object[] {
      new Integer(count),
      new Long(totalUsed / BYTES_PER_MB),
      new Long(totalQuota / BYTES_PER_MB)
    }).toString();
  }

  /**
   * Show popup menu
   *
   * @param invoker of popup menu
   * @param x coordinate for popup menu
   * @param y coordinate for popup menu
   */
  public void showMenu(Component invoker, int x, int y)
  {
    // A fresh popup is built on each call. Each item is bound to a shared Action, so its text and
    // enabled state follow that action. The test action is not offered here.
    JPopupMenu pop = new JPopupMenu();

    JMenuItem al = new JMenuItem(addAction);
    al.setFont(al.getFont().deriveFont(Font.PLAIN));
    pop.add(al);

    al = new JMenuItem(editAction);
    al.setFont(al.getFont().deriveFont(Font.PLAIN));
    pop.add(al);

    al = new JMenuItem(deleteAction);
    al.setFont(al.getFont().deriveFont(Font.PLAIN));
    pop.add(al);

    pop.show(invoker, x, y);
  }

  /**
   * Tree text and title are the same string.
   */
  public String getText()
  {
    return toString();
  }

  public Icon getIcon()
  {
    return icon;
  }

  /**
   * Returns the title of this panel.
   *
   * @return the title of this panel
   */
  @Override
  public String toString()
  {
    // Also used as the tab text in initLayout.
    return labels[1];
  }

  /**
   * To configure table of monitor tasks.
   */
  private void configureTable()
  {
    // Single selection, so edit and delete always refer to one row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setIntercellSpacing(new Dimension(0, 0));
    table.getTableHeader().setReorderingAllowed(false);
    // The sorter sits between the table and monitorModel and takes clicks on the header, so the
    // table's row order can differ from the model's.
    table.setModel(new TableSorter(monitorModel, table.getTableHeader()));
    TableColumnModel colmodel = table.getColumnModel();
    // Widths assume the model has at least eight columns; getColumn throws if there are fewer.
    // Only the first two columns get tooltip renderers.
    TableColumn column = colmodel.getColumn(0);
    column.setMinWidth(15);
    column.setPreferredWidth(15);
    column.setCellRenderer(new TooltipTableCellRenderer());

    column = colmodel.getColumn(1);
    column.setMinWidth(35);
    column.setPreferredWidth(35);
    column.setCellRenderer(new TooltipTableCellRenderer());

    column = colmodel.getColumn(2);
    column.setMinWidth(10);
    column.setPreferredWidth(10);

    column = colmodel.getColumn(3);
    column.setMinWidth(10);
    column.setPreferredWidth(10);

    column = colmodel.getColumn(4);
    column.setMinWidth(5);
    column.setPreferredWidth(5);

    column = colmodel.getColumn(5);
    column.setMinWidth(5);
    column.setPreferredWidth(5);

    column = colmodel.getColumn(6);
    column.setMinWidth(5);
    column.setPreferredWidth(5);

    column = colmodel.getColumn(7);
    column.setMinWidth(5);
    column.setPreferredWidth(5);

    table.getSelectionModel().addListSelectionListener(new SelectionEnabledListener(this));

  }

  /**
   * Creates a scroll panel for tasks table.
   *
   * @return scroll panel with tasks table
   */
  private JComponent createScrollPanel()
  {
    JPanel pane = new JPanel(new BorderLayout());
    // labels[2] is the BorderLayout position of the scroll pane.
    pane.add(new JScrollPane(table), labels[2]);
    pane.setBorder(UITools.createRecommendedBorder());
    return pane;
  }

  /**
   * Creates buttons panel with Add/Edit/Delete buttons
   *
   * @return buttons panel
   */
  private JPanel createButtonsPanel()
  {
    // Add, edit and delete form a left-aligned group. The test button gets its own centered group,
    // placed before them in a west-anchored row with 12 pixels of space above.
    JPanel buttons = UITools.createButtonsPanel(new JButton[] {
      new JButton(addAction),
      new JButton(editAction),
      new JButton(deleteAction),
    }, SwingConstants.LEFT);
    JPanel panel = UITools.createButtonsPanel(new JButton[] {
      new JButton(testAction),
    }, SwingConstants.CENTER);
    panel = UITools.createHorizontalPanel(new JComponent[] { panel, buttons },
                                          GridBagConstraints.WEST, false);
    panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return panel;
  }

  /**
   * Search in the domain descriptor for directory monitor service descriptor
   * and return all monitor tasks descriptors or an empty descriptor array if
   * directory monitor service descriptor is absent.
   *
   * @param descriptor to find monitor service descriptor inside
   * @return monitor tasks descriptors
   */
  private DirectoryMonitor[] findMonitors(DomainDescriptor descriptor)
  {
    // The cast relies on findServiceDescriptor returning an instance of the requested class. With
    // no monitor service, an empty array gives an empty table rather than null.
    DirectoryMonitorServiceDescriptor mdesc = (DirectoryMonitorServiceDescriptor)
      descriptor.findServiceDescriptor(DirectoryMonitorServiceDescriptor.class);
    return mdesc != null ? mdesc.getMonitors() : new DirectoryMonitor[] { };
  }

  /**
   * To initialize layout.
   */
  private void initLayout()
  {
    // tabbedPane is inherited; the table becomes a tab and the buttons panel is added at
    // labels[0].
    tabbedPane.addTab(toString(), createScrollPanel());
    add(createButtonsPanel(), labels[0]);
  }

  /**
   * To disable direct invoking actions.
   */
  private void disableActions()
  {
    editAction.setEnabled(false);
    deleteAction.setEnabled(false);
  }

  /*
   * accessors
   */
  static JTable getTable(DirectoryMonitorPanel2 obj) {
    return obj.table;
  }

  static Action getEditAction(DirectoryMonitorPanel2 obj) {
    return obj.editAction;
  }

  static Action getDeleteAction(DirectoryMonitorPanel2 obj) {
    return obj.deleteAction;
  }

  /**
   * Only a one-character input has its char XORed with 0x3F; longer inputs are returned unchanged
   * for decode.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x3F);
    return chars;
  }

  /**
   * XORs each position i in place with one of five keys chosen by i % 5, then interns the result
   * so equal strings share one instance.
   */
  private static String decode(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (
        i % 5 == 0 ? 0x26 :
        i % 5 == 1 ? 0x2B :
        i % 5 == 2 ? 0x4F :
        i % 5 == 3 ? 0x72 :
        0x3F));
    }
    return new String(chars).intern();
  }
}
