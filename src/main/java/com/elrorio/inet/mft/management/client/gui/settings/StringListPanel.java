/*
 * Edits an ordered list of strings in a single-selection table with add, edit, remove, move-up and
 * move-down buttons. The table model is built from the given array. Every action is given the
 * table to work on, and getItems reads the rows back from the model. A RowSelectionListener
 * receives this panel and reaches its table and actions through the static accessors below. The
 * constructor assigns every field before configureTable registers that listener and
 * layoutComponents wraps the table.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class StringListPanel extends ContextPanel {

    private static final String[] strings = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };
    private final StringListTableModel model;
    private final JTable table;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;

    public StringListPanel(EventContext context, String[] items) {
        super(context);
        // The model is the one store of the list: the actions change it through the table, and
        // getItems returns its rows.
        model = new StringListTableModel(this.context, items);
        table = new JTable(model);
        moveUpAction = new MoveUpAction(this.context, table, true);
        moveDownAction = new MoveDownAction(this.context, table, true);
        addAction = new AddRowAction(this.context, table);
        editAction = new EditSelectedRowAction(this.context, table);
        removeAction = new RemoveRowAction(this.context, table);
        configureTable();
        layoutComponents();
    }

    public String[] getItems() {
        return model.getRows();
    }

    public String toString() {
        return new StringResource(context, strings[0]).toString();
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The listener is given the panel itself, not the actions, and reads what it needs through
        // the static accessors.
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void layoutComponents() {
        // Everything except add starts disabled, because the panel is built with no row selected.
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
        setLayout(new BorderLayout());
        // Both BorderLayout positions come from the string table, and the scroll pane lets a long
        // list scroll inside the panel.
        add(new JScrollPane(table), strings[1]);
        add(createButtonsPanel(), strings[2]);
        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonsPanel() {
        // Add, edit and remove form one button group.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction),
                new JButton(editAction),
                new JButton(removeAction)
        }, 2);
        JPanel panel1 = UITools.createButtonsPanel(new JButton[]{
                new JButton(moveUpAction),
                new JButton(moveDownAction)
        }, 0);
        // The move group and the add/edit/remove group are placed side by side, with the move
        // group first.
        JPanel panel2 = UITools.createHorizontalPanel(new JComponent[]{
                panel1,
                panel
        }, 17, false);
        // Puts 12 pixels of empty space above the button row, separating it from the table.
        panel2.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel2;
    }

    // Accessors used by the selection listener.
    static JTable getTable(StringListPanel panel) {
        return panel.table;
    }

    /**
     * Like getTable, these take the panel as an argument, so another class can reach the private
     * fields without instance getters.
     */
    static Action getMoveUpAction(StringListPanel panel) {
        return panel.moveUpAction;
    }

    static Action getMoveDownAction(StringListPanel panel) {
        return panel.moveDownAction;
    }

    static Action getEditAction(StringListPanel panel) {
        return panel.editAction;
    }

    static Action getRemoveAction(StringListPanel panel) {
        return panel.removeAction;
    }

    /**
     * A single-character input is XORed with 0x4F here and then with 39 at position 0, so 0x4F ^
     * 39 = 0x68 overall.
     */
    private static char[] xorChars(String string) {
        char ch;
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            ch = (char)0x4F;
            cArray[0] = (char)(cArray[0] ^ ch);
        }
        return cArray;
    }

    // XOR-decodes the characters in place with a five-position key.
    private static String xorDecode(char[] array) {
        // The loop visits each position from 0 to length-1 once and writes into the caller's
        // array. The self-assignments to n and array leave their values unchanged.
        int n = array.length;
        char[] cArray = array;
        int n2 = 0;
        while ((n = (int)n) > n2) {
            array = cArray;
            array[n2] = (char)(array[n2] ^ StringListPanel.getXorKey(n2));
            ++n2;
            n = n;
        }
        return new String(cArray).intern();
    }

    /**
     * Positions 0 to 3 modulo 5 hit the cases, and positions 4, 9 and so on fall through to 79.
     */
    private static int getXorKey(int n) {
        switch (n % 5) {
            case 0: {
                return 39;
            }
            case 1: {
                return 45;
            }
            case 2: {
                return 64;
            }
            case 3: {
                return 24;
            }
        }
        return 79;
    }
}
