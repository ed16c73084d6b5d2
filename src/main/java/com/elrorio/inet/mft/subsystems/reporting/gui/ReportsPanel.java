/*
 * Builds a Swing view that lists reports in a one-tab tabbed pane, with a table, a button bar and
 * a popup menu, and passes button clicks and mouse events to a ReportsView.Listener. Button
 * handlers turn clicks into listener calls such as onReload, onAddReport, onViewReport and
 * onDeleteReport. The listener sends data back through setReports, addReport and
 * removeSelectedRow, which edit the ReportsTableModel. Titles, labels, mnemonics and error
 * captions come from a Resources bundle, looked up with keys from the static messages array. The
 * panel also serves as a tree item with its own id, text and icon.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.PopupMenuOwner;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.ConfirmationDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ReportsPanel implements ReportsView, Identifiable, PopupMenuOwner, TreeItem {
    public static int flowState;
    public static int abortFlag;

    /**
     * Resource keys and layout constraint strings, each rebuilt by decodeXorString when the class
     * loads; the rest of the class refers to them only by index, so the order of the entries must
     * not change.
     */
    private static final String[] messages = {
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
    };
    /**
     * A single icon loaded once with the class, resolved relative to this class's location, and
     * returned by getIcon for every panel.
     */
    private static final Icon ICON = new javax.swing.ImageIcon(
        ReportsPanel.class.getResource(decodeXorString(toXorChars(""))), "");
    /**
     * Static counter that gives each panel a distinct id suffix: the first panel built gets 0, the
     * next 1, and so on.
     */
    private static int idCount;
//----------------------------------------------------------------------------------------------------------------------
    private final ReportsView.Listener listener;
    /**
     * Bundle named by messages[19]; every visible text in the panel is looked up here.
     */
    private final Resources resources;
//----------------------------------------------------------------------------------------------------------------------
    private final JTabbedPane tabbedPane;
    private final JPanel panel;
    /**
     * Holds the rows behind table; every add, remove and replace of reports goes through it.
     */
    private final ReportsTableModel model;
    private final JTable table;
    private final JButton reloadButton;
    private final JButton addButton;
    private final JButton viewButton;
    private final JButton deleteButton;
    private final JPopupMenu menu;
    private final JMenuItem reloadItem;
    private final JMenuItem addItem;
    private final String id;
//----------------------------------------------------------------------------------------------------------------------
    public ReportsPanel(final ReportsView.Listener listener) {
        int savedFlag = abortFlag;

        Assert.notNull(listener);
        this.listener = listener;

        this.resources = new Resources(messages[19]);
        tabbedPane = new TreePanel();
        panel = new JPanel();
        model = new ReportsTableModel();
        table = new JTable(model);
        reloadButton = new JButton();
        addButton = new JButton();
        viewButton = new JButton();
        deleteButton = new JButton();
        menu = new JPopupMenu();
        reloadItem = new JMenuItem();
        addItem = new JMenuItem();
        // For example, the third panel created gets the messages[18] prefix followed by 2.
        id = messages[18] + idCount++;

        init();
        // The listener is initialised only after init() has built and labelled every component, so
        // it can call back into setReports or the other view methods right away.
        this.listener.init(this);

        if (AbstractEvent.dispatchDepth != 0) abortFlag = savedFlag + 1;
    }
//----------------------------------------------------------------------------------------------------------------------
    public Report[] getReports() {
        return model.get();
    }
//----------------------------------------------------------------------------------------------------------------------
    public void setReports(Report[] reports) {
        // Replaces every row at once; the model then fires a full data-changed event.
        model.set(reports);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void showDeletionError(Exception e) {
        // The error is shown over panel under a caption from the bundle.
        ExceptionPresenter.show(panel, resources.getString(messages[1]), e);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void showReloadingError(Exception e) {
        ExceptionPresenter.show(panel, resources.getString(messages[2]), e);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void removeSelectedRow() {
        // Acts on whichever row is selected at call time, so a caller that removes a report relies
        // on the selection still pointing at that report; with no selection (-1) nothing happens.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) return;

        model.remove(selectedRow);
    }
//----------------------------------------------------------------------------------------------------------------------
    public void addReport(Report report) {
        model.add(report);
    }
//----------------------------------------------------------------------------------------------------------------------
    public String getId() {
        return id;
    }
//----------------------------------------------------------------------------------------------------------------------
    public void showMenu(Component owner, int x, int y) {
        // Shows the reload/add menu at (x, y) in owner's coordinates.
        menu.show(owner, x, y);
    }
//----------------------------------------------------------------------------------------------------------------------
    public String getText() {
        return resources.getString(messages[0]);
    }
//----------------------------------------------------------------------------------------------------------------------
    public Icon getIcon() {
        return ICON;
    }
//----------------------------------------------------------------------------------------------------------------------
    public JComponent asJComponent() {
        return tabbedPane;
    }
//----------------------------------------------------------------------------------------------------------------------
    private void init() {
        // The order here matters: the single tab must exist before initI18n sets the title at
        // index 0, and the buttons and menu items must be built before they get their text.
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createTablePanel(), messages[5]);
        panel.add(createButtonBar(), messages[6]);

        // Added with an empty title, which initI18n replaces with text from the bundle.
        tabbedPane.add("", panel);
        tabbedPane.setBorder(UITools.createRecommendedBorder());

        initMenu();
        initI18n();
    }
//----------------------------------------------------------------------------------------------------------------------
    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        initTable();
        panel.add(new JScrollPane(table), messages[5]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
//----------------------------------------------------------------------------------------------------------------------
    private void initTable() {
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The model always has four columns, so index 2 exists; the minimum and preferred widths
        // are both set to 15 pixels.
        table.getColumnModel().getColumn(2).setMinWidth(15);
        table.getColumnModel().getColumn(2).setPreferredWidth(15);
        // Single selection keeps getSelectedRow pointing at the one report that View and Delete
        // act on.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                rowSelected();
            }
        });
    }
//----------------------------------------------------------------------------------------------------------------------
    private void rowSelected() {
        // View and Delete can be used only while a row is selected; both start disabled in
        // createButtonBar, and this handler keeps them in step with every change in the selection.
        boolean selected = table.getSelectedRow() != -1;
        viewButton.setEnabled(selected);
        deleteButton.setEnabled(selected);
    }
//----------------------------------------------------------------------------------------------------------------------
    private JPanel createButtonBar() {
        // Layout, column and row constraints for MigLayout come from the messages array.
        JPanel panel = new JPanel(new MigLayout(messages[23], messages[21], ""));
        reloadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                reloadButtonActionPerformed();
            }
        });
        panel.add(reloadButton, messages[22]);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addButtonActionPerformed();
            }
        });
        panel.add(addButton, messages[20]);
        // Stays disabled until rowSelected sees a selected row.
        viewButton.setEnabled(false);
        viewButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewButtonActionPerformed();
            }
        });
        panel.add(viewButton);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteButtonActionPerformed();
            }
        });
        panel.add(deleteButton);
        panel.setBorder(UITools.createButtonsBorder());
        return panel;
    }
//----------------------------------------------------------------------------------------------------------------------
    private void reloadButtonActionPerformed() {
        listener.onReload(this);
    }
//----------------------------------------------------------------------------------------------------------------------
    private void addButtonActionPerformed() {
        listener.onAddReport(this);
    }
//----------------------------------------------------------------------------------------------------------------------
    private void viewButtonActionPerformed() {
        int index = table.getSelectedRow();
        // This guard covers calls made with no selection, even though the button is disabled in
        // that state.
        if (index == -1) return;

        Report current = model.get(index);
        listener.onViewReport(this, current);
    }
//----------------------------------------------------------------------------------------------------------------------
    private void deleteButtonActionPerformed() {
        // Asks a yes/no question that names the report in the selected row, and calls
        // onDeleteReport only when the answer is yes; the row stays in the table until
        // removeSelectedRow is called.
        int index = table.getSelectedRow();
        if (index == -1) return;

        // Any exception from the dialog, the resource lookup or the listener ends the action
        // without a message.
        try {
            if (!ConfirmationDialog.confirmYesNoQuestion(
                panel,
                resources.getString(messages[3]),
                resources.getString(messages[4], model.get(index).getName())
            )) return;

            listener.onDeleteReport(this, model.get(index));
        } catch (Exception ex) {/* ignored */}
    }
//----------------------------------------------------------------------------------------------------------------------
    private void initMenu() {
        // Each menu item keeps its font family and size but uses the plain style.
        reloadItem.setFont(reloadItem.getFont().deriveFont(Font.PLAIN));
        menu.add(reloadItem);

        addItem.setFont(addItem.getFont().deriveFont(Font.PLAIN));
        menu.add(addItem);
    }
//----------------------------------------------------------------------------------------------------------------------
    private void initI18n() {
        // Each button takes its label and its mnemonic character from two separate bundle keys.
        tabbedPane.setTitleAt(0, resources.getString(messages[17]));
        reloadButton.setText(resources.getString(messages[16]));
        reloadButton.setMnemonic(resources.getChar(messages[11]));
        addButton.setText(resources.getString(messages[9]));
        addButton.setMnemonic(resources.getChar(messages[14]));
        viewButton.setText(resources.getString(messages[7]));
        viewButton.setMnemonic(resources.getChar(messages[10]));
        deleteButton.setText(resources.getString(messages[8]));
        deleteButton.setMnemonic(resources.getChar(messages[15]));
        // Runs after the labels are set, so add, view and delete are given the same width based on
        // their final texts.
        UITools.makeSameWidth(addButton, viewButton, deleteButton);
        reloadItem.setText(resources.getString(messages[12]));
        addItem.setText(resources.getString(messages[13]));
    }
//======================================================================================================================
    private class TreePanel extends JTabbedPane {

        @Override
        protected void processMouseEvent(MouseEvent e) {
            ReportsPanel.this.listener.onMouseEventOccuredOnTreeNode(ReportsPanel.this, e);
            super.processMouseEvent(e);
        }

        @Override
        public void processMouseMotionEvent(MouseEvent e) {
            ReportsPanel.this.listener.onDragEvent(ReportsPanel.this, e);
            super.processMouseMotionEvent(e);
        }

    }
    /**
     * Turns text into a char array that can be changed; a one-character input also has that
     * character XORed with a fixed value before decodeXorString runs.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x05;
        return chars;
    }
    /**
     * XORs each char in place with one of five keys chosen by position modulo 5, so positions 0, 5
     * and 10 share a key, then returns the interned string, so equal results share one instance.
     */
    private static String decodeXorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {

            int key =
                (i % 5 == 0) ? 32:
                (i % 5 == 1) ? 55:
                (i % 5 == 2) ? 6:
                (i % 5 == 3) ? 104: 5;

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
