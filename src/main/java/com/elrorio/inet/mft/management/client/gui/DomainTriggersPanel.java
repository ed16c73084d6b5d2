/*
 * Shows a domain's triggers in a table tab beside a log tab, with a toolbar and a row of buttons
 * bound to trigger actions. The initial trigger array comes from the domain's
 * EventServiceDescriptor when one exists. TriggerTableModel holds the live list, while the
 * triggers field is a separate snapshot: loadTriggers refreshes it from the model, and
 * saveTriggers writes it back. The constructor creates every action and component before
 * layoutComponents runs, which configures the run button and the table, adds both tabs and the
 * toolbar, and then attaches the run-button listener.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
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

public final class DomainTriggersPanel extends IdentifiedTreeItem2 implements Displayable {

  /**
   * Classpath location of the tree icon. It is resolved once through this class's loader during
   * class initialisation, so all panels share one Icon.
   */
  private static final String iconPath = xorDecode(toXorChars(""));
  private static final Icon icon = new ImageIcon(DomainTriggersPanel.class.getClassLoader().getResource(iconPath), "");
  /**
   * Holds seven constants used as follows: run-button text and mnemonic keys, the display title,
   * the Resources name, two layout constraints and the info message key.
   */
  private static final String[] LABELS = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  /**
   * Used only for the run button's text and mnemonic.
   */
  private final Resources resources = new Resources(LABELS[3]);
  /**
   * Snapshot that is kept apart from the model's list. It changes only through the constructor and
   * loadTriggers.
   */
  private Trigger[] triggers;
  private final TriggerTableModel triggerModel;
  private final JTable triggerTable;
  private final Action addAction;
  private final Action removeAction;
  private final Action copyAction;
  private final Action pasteAction;
  private final Action moveUpAction;
  private final Action editAction;
  private final Action duplicateAction;
  private final Action runAction;
  private final JButton runButton;
  private final LogPanel logPanel;

  public DomainTriggersPanel(EventContext context, DomainDescriptor descriptor) {
    super(context, descriptor.getName());
    triggers = findTriggers(descriptor);
    triggerModel = new TriggerTableModel(this.context, triggers);
    triggerTable = new JTable(triggerModel);
    // The action fields hold these classes. addAction and removeAction, used by the toolbar and
    // popup menu, hold EventServiceSaveAction and SaveTriggersAction. copyAction and pasteAction
    // hold the move-up and move-down actions. moveUpAction holds delete, editAction holds copy,
    // duplicateAction holds edit, and runAction holds TriggerDeleteAction.
    addAction = new EventServiceSaveAction(this.context, this);
    removeAction = new SaveTriggersAction(this.context, this);
    copyAction = new MoveUpAction(this.context, triggerTable, true);
    pasteAction = new MoveDownAction(this.context, triggerTable, true);
    moveUpAction = new DeleteTriggerAction(this.context, triggerTable, name);
    editAction = new CopyTriggerAction(this.context, triggerTable);
    // Three table actions and the run button start disabled; the static getters at the end of the
    // class expose them so they can be switched on later.
    editAction.setEnabled(false);
    duplicateAction = new EditTriggerAction(this.context, triggerTable, name);
    duplicateAction.setEnabled(false);
    runAction = new TriggerDeleteAction(this.context, triggerTable);
    runAction.setEnabled(false);
    runButton = new JButton();
    runButton.setEnabled(false);
    logPanel = new LogPanel(this.context);
    Informer informer = new Informer(this);
    informer.registerComponent(triggerTable);
    informer.registerComponent(logPanel);
    // Must come last, because layoutComponents builds buttons from the actions and from runButton,
    // so every one of those must already be assigned.
    layoutComponents();
  }

  @Override
  public String getInfo() {
    int count = triggerModel.getRowCount();
    return count == 0 ? null : new StringResource(context, LABELS[6], new Integer(count)).toString();
  }

  /**
   * Reads the model's current list, not the snapshot.
   */
  public Trigger[] getTriggers() {
    return triggerModel.getTriggers();
  }

  public void loadTriggers() {
    triggers = triggerModel.getTriggers();
  }

  /**
   * Replaces the model's list with the last snapshot and discards edits made since loadTriggers.
   * If loadTriggers was never called, the constructor's array is restored.
   */
  public void saveTriggers() {
    triggerModel.setTriggers(triggers);
  }

  /**
   * Builds a fresh popup on each call with the two toolbar actions, with the item fonts forced to
   * plain.
   */
  public void showMenu(Component component, int x, int y) {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem addItem = new JMenuItem(addAction);
    addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
    menu.add(addItem);
    JMenuItem removeItem = new JMenuItem(removeAction);
    removeItem.setFont(removeItem.getFont().deriveFont(Font.PLAIN));
    menu.add(removeItem);
    menu.show(component, x, y);
  }

  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public void onTaskDone(ValueChangeListener listener) {
  }

  /**
   * A failure of the background task is reported as an ErrorEvent.
   */
  public void onTaskError(ValueChangeListener listener, Exception error) {
    new ErrorEvent(this.context, error, true).fire();
  }

  /**
   * Posts the selected trigger's name, together with this panel and the domain name, through a
   * PostEventTask that shows a progress dialog.
   */
  public void runTrigger() {
    Trigger trigger = triggerModel.getTrigger(triggerTable.getSelectedRow());
    new PostEventTask(new ProgressBarDialog(this), context).onValueChanged(this, name, trigger.getName());
  }

  @Override
  public String toString() {
    return LABELS[2];
  }

  /**
   * A missing event service gives an empty array, so the model is always constructed with an
   * array.
   */
  private Trigger[] findTriggers(DomainDescriptor descriptor) {
    EventServiceDescriptor service = (EventServiceDescriptor)descriptor.findServiceDescriptor(EventServiceDescriptor.class);
    return service != null ? service.getTriggers() : new Trigger[0];
  }

  private void layoutComponents() {
    configureRunButton();
    configureTable();
    // The table tab is titled with toString, which is LABELS[2].
    tabbedPane.addTab(toString(), createTablePanel());
    tabbedPane.addTab(logPanel.toString(), logPanel);
    add(createToolbar(), LABELS[5]);
    addListeners();
  }

  /**
   * Single selection means the row-based actions and runTrigger each act on one trigger. Columns 1
   * and 4 get custom renderers, so the model needs at least five columns. Disabled header
   * reordering keeps those indices on the intended columns.
   */
  private void configureTable() {
    triggerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    triggerTable.getTableHeader().setReorderingAllowed(false);
    triggerTable.getColumnModel().getColumn(1).setCellRenderer(new ClassNameRenderer());
    triggerTable.getColumnModel().getColumn(4).setCellRenderer(new DefaultNamedPanel());
    triggerTable.getSelectionModel().addListSelectionListener(new ButtonStateListener3(this));
    triggerTable.addMouseListener(new TriggerTableMouseListener(this));
    triggerTable.addKeyListener(new TableSpaceKeyAdapter(this));
  }

  private void addListeners() {
    runButton.addActionListener(new RunButtonListener(this));
  }

  private void configureRunButton() {
    runButton.setText(resources.getString(LABELS[0]));
    runButton.setMnemonic(resources.getChar(LABELS[1]));
  }

  private JComponent createTablePanel() {
    JPanel result = new JPanel(new BorderLayout());
    result.add(new JScrollPane(triggerTable), LABELS[4]);
    result.add(createActionButtonsPanel(), LABELS[5]);
    result.setBorder(com.elrorio.util.gui.tools.UITools.createRecommendedBorder());
    return result;
  }

  /**
   * Puts the buttons for copyAction and pasteAction at the west, followed by four action buttons
   * and runButton. A 12-pixel top border separates the row from the table.
   */
  private JPanel createActionButtonsPanel() {
    JButton[] buttons = new JButton[] {
      new JButton(moveUpAction),
      new JButton(editAction),
      new JButton(duplicateAction),
      new JButton(runAction),
      runButton
    };
    JPanel reportButtons = UITools.createButtonsPanel(buttons, 2);
    JButton[] copyPasteButtons = new JButton[] {
      new JButton(copyAction),
      new JButton(pasteAction)
    };
    JPanel copyPastePanel = UITools.createButtonsPanel(copyPasteButtons, 0);
    JPanel result = UITools.createHorizontalPanel(new JComponent[] {copyPastePanel, reportButtons}, GridBagConstraints.WEST, false);
    result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return result;
  }

  private JPanel createToolbar() {
    JButton[] buttons = new JButton[] {
      new JButton(addAction),
      new JButton(removeAction)
    };
    JPanel result = com.elrorio.util.gui.tools.UITools.createButtonsPanel(buttons, 2);
    result.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
    return result;
  }

  /**
   * Compares Class objects with ==, so only an exact CurrentTimeEvent matches, not a subclass.
   */
  private boolean isCurrentTimeTrigger(int index) {
    return triggerModel.getTrigger(index).getEventClass() == CurrentTimeEvent.class;
  }

  // Accessors used by the table and button listeners.
  static JTable getTriggerTable(DomainTriggersPanel panel) {
    return panel.triggerTable;
  }

  static Action getEditAction(DomainTriggersPanel panel) {
    return panel.editAction;
  }

  static Action getDuplicateAction(DomainTriggersPanel panel) {
    return panel.duplicateAction;
  }

  static Action getRunAction(DomainTriggersPanel panel) {
    return panel.runAction;
  }

  static boolean isCurrentTimeTrigger(DomainTriggersPanel panel, int index) {
    return panel.isCurrentTimeTrigger(index);
  }

  static JButton getRunButton(DomainTriggersPanel panel) {
    return panel.runButton;
  }

  static TriggerTableModel getTriggerModel(DomainTriggersPanel panel) {
    return panel.triggerModel;
  }

  /**
   * XORs a single-character input once before xorDecode; input of any other length passes through
   * unchanged.
   */
  private static char[] toXorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 62;
    }
    return chars;
  }

  // Decodes an encoded string constant.
  private static String xorDecode(char[] chars) {
    // XORs each character with a mask chosen by its position modulo 5, then interns the result.
    for (int i = 0, len = chars.length; i < len; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 2;
          break;
        case 1:
          mask = 69;
          break;
        case 2:
          mask = 79;
          break;
        case 3:
          mask = 93;
          break;
        default:
          mask = 62;
          break;
      }
      chars[i] ^= mask;
    }
    return new String(chars).intern();
  }

}
