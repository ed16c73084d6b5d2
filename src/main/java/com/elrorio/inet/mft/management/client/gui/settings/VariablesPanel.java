/*
 * Edits a set of name-value properties in a table and lets the user insert a named variable into
 * the text being edited through a browse button. The properties are copied into a
 * ProfileTableModel at construction and read back with getProperties. When the button's focus
 * listener fires, handleFocus remembers the text component on the other side of the focus change,
 * records its caret and reopens editing of the selected cell. The button's action then asks the
 * VariablePresenter to pick one of the given variable names, and onCompleted inserts the decorated
 * name into the remembered text. A table client property set through setEditing is turned off
 * during this hand-over and back on when a variable is inserted.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.ProfileTableModel;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

final class VariablesPanel extends ContextPanel implements VariablePresenter.Listener {
    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };
    /**
     * Height in pixels of the table's scrollable area; its width follows the table's preferred
     * width.
     */
    private static final int viewportHeight = 250;
    private final ProfileTableModel propertiesModel = new ProfileTableModel(context);
    private final JTable table;
    private final JButton browseButton;
    private final VariablePresenter presenter;
    private final String[] variableNames;
    /**
     * Null when the last focus change did not involve a text component, in which case onCompleted
     * inserts nothing.
     */
    private TextElement textElement;

    public VariablesPanel(EventContext context, Properties properties, String[] variableNames) {
        super(context);
        // Cloned so that table edits change only this copy and not the caller's Properties object.
        propertiesModel.setProperties((Properties)properties.clone());
        table = new JTable(propertiesModel);
        browseButton = new JButton();
        presenter = new VisualVariablePresenter(new VariableDialog());
        Assert.notNull(variableNames);
        this.variableNames = variableNames;
        configureTable();
    }

    public Properties getProperties() {
        return propertiesModel.getProperties();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * Called by the presenter once a variable is chosen. setEditing(true) runs even when there is
     * no text element to insert into.
     */
    public void onCompleted(VariablePresenter presenter, String selectedVariable) {
        if (textElement != null) {
            textElement.insertText(Variables.decorate(selectedVariable));
        }
        setEditing(true);
    }

    /**
     * Leaves both textElement and the editing property as they are.
     */
    public void onCancelled(VariablePresenter presenter) {
    }

    private void configureTable() {
        // Set first, so the property is on from the start.
        setEditing(true);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // This and the next lines require the model to have at least two columns, or getColumn(1)
        // throws. The preferred widths start the columns at 5 and 15.
        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);
        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, viewportHeight));
        browseButton.addActionListener(new ActionRelay(this));
        browseButton.addFocusListener(new PanelFocusListener(this));
        configureBrowseButton();
        layoutComponents();
    }

    private void layoutComponents() {
        setLayout(new BorderLayout(0, 12));
        add(new JScrollPane(table), strings[2]);
        add(UITools.createButtonsPanel(
                new JButton[]{browseButton},
                2
        ), strings[3]);
        setBorder(UITools.createRecommendedBorder());
    }

    private void configureBrowseButton() {
        browseButton.setText(new StringResource(context, strings[5]).toString());
        // The mnemonic is the first character of a separate resource, so an empty resource would
        // make charAt(0) throw.
        browseButton.setMnemonic(new StringResource(context, strings[4]).toString().charAt(0));
    }

    private void selectVariable() {
        presenter.selectVariable(this, variableNames);
    }

    private void handleFocus(FocusEvent e) {
        Component oppositeComponent = e.getOppositeComponent();
        // A null or non-text opposite component clears the remembered target.
        if (!(oppositeComponent instanceof JTextComponent)) {
            textElement = null;
            return;
        }
        JTextComponent jTextComponent = (JTextComponent) oppositeComponent;
        textElement = new JTextComponentElement(jTextComponent);
        // The caret is read before editing restarts so it can be put back at the same offset in
        // the new editor.
        int n = jTextComponent.getCaretPosition();
        setEditing(false);
        // With no row or column selected, the index is -1, editCellAt returns false and no editor
        // exists, so the caret step below is skipped.
        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
        Component component = table.getEditorComponent();
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setCaretPosition(n);
        }
    }

    private void setEditing(boolean flag) {
        // The flag is autoboxed to Boolean and stored under a key from the string table.
        table.putClientProperty(strings[1], flag);
    }

    // Entry points for the button's action and focus listeners.
    static void selectVariableFor(VariablesPanel panel) {
        panel.selectVariable();
    }

    static void handleFocusFor(VariablesPanel panel, FocusEvent event) {
        panel.handleFocus(event);
    }

    /**
     * A single-character input is XORed with 0x5A here and then with 114 at position 0, so 0x5A ^
     * 114 = 0x28 overall.
     */
    private static char[] xorChars(String string) {
        char ch;
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            ch = (char)0x5A;
            cArray[0] = (char)(cArray[0] ^ ch);
        }
        return cArray;
    }

    // XOR-decodes the characters in place with a five-position key.
    private static String xorDecode(char[] array) {
        int n = array.length;
        char[] cArray = array;
        int n2 = 0;
        while ((n = (int)n) > n2) {
            array = cArray;
            array[n2] = (char)(array[n2] ^ VariablesPanel.getXorKey(n2));
            ++n2;
            n = n;
        }
        return new String(cArray).intern();
    }

    /**
     * Position n uses n % 5; for example, position 6 gives 1 and key 51.
     */
    private static int getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return 114;
            }
            case 1: {
                return 51;
            }
            case 2: {
                return 92;
            }
            case 3: {
                return 66;
            }
        }
        return 90;
    }
}
