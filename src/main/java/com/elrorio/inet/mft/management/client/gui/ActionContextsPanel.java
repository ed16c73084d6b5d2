/*
 * Swing panel for editing an ordered list of ActionContext entries in a single-selection table
 * backed by ActionContextModel. The constructor wires the table to move up/down, add, edit and
 * remove actions, and registers a selection listener that receives this panel and the table.
 * updateProperties merges the given properties with the readable properties of the service class,
 * sorts them, and passes the same array to both the add and edit actions. The title and
 * description are string resources resolved through the event context once, at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

final class ActionContextsPanel extends AccountPanel {

    private final ActionContextModel model;
    private final MoveUpAction moveUpAction;
    private final MoveDownAction moveDownAction;
    private final PropertyTableAction addAction;
    private final EditRowAction editAction;
    private final RemoveRowAction removeAction;
    private final String title;
    private final String description;
    /**
     * Types whose readable properties collectProperties gathers from the service class, one lookup
     * per entry in this order.
     */
    private static final Class[] primitiveTypes = {
            Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, String.class
    };
    /**
     * Preferred table viewport size, assigned in the static initializer.
     */
    private static final Dimension tableSize;
    public static final String descriptionKey = decodeString(toXorChars(""));
    public static final String titleKey = decodeString(toXorChars(""));

    public ActionContextsPanel(EventContext context) {
        super(context, new JPanel(new BorderLayout(0, 12)));
        // Uses the inherited context field rather than the constructor argument, so the model
        // shares whatever the superclass stored.
        model = new ActionContextModel(this.context);
        JTable table = new JTable(model);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Class.class, new ClassNameRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(tableSize);
        moveUpAction = new MoveUpAction(this.context, table, true);
        moveDownAction = new MoveDownAction(this.context, table, true);
        addAction = new PropertyTableAction(this.context, table);
        editAction = new EditRowAction(this.context, table);
        // Edit and remove start disabled because the table starts with no selected row.
        editAction.setEnabled(false);
        removeAction = new RemoveRowAction(this.context, table);
        removeAction.setEnabled(false);
        // The listener gets this panel and the table; getEditAction and getRemoveAction expose the
        // two row actions to code in this package.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener(this, table));
        // content and header are inherited; strings[1] places the table scroll pane and strings[0]
        // the button row.
        content.add(new JScrollPane(table), strings[1]);
        content.add(createButtonsPanel(), strings[0]);
        title = (new StringResource(this.context, titleKey)).toString();
        description = (new StringResource(this.context, descriptionKey)).toString();
        header.setText(title, description);
    }

    private JPanel createButtonsPanel() {
        JPanel leftButtonsPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction), new JButton(editAction), new JButton(removeAction)
        }, 2);
        JPanel rightButtonsPanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(moveUpAction), new JButton(moveDownAction)
        }, 0);
        // The move buttons are passed before the add/edit/remove group.
        return UITools.createHorizontalPanel(new JComponent[]{
                rightButtonsPanel, leftButtonsPanel
        }, 17, false);
    }

    public ActionContext[] getActionContexts() {
        return model.getContexts();
    }

    public void setActionContexts(ActionContext actionContexts[]) {
        // Null is rejected before the model is touched; an empty array is accepted.
        Assert.notNull(actionContexts);
        model.setContexts(actionContexts);
    }

    public String getDescription() {
        return description;
    }

    public void updateProperties(Class service, Collection<ObjectProperty> properties) {
        // Both actions receive the same array, so add and edit offer an identical property list.
        ObjectProperty readableProperties[] = collectProperties(service, properties);
        addAction.configure(service, readableProperties);
        editAction.configure(service, readableProperties);
    }

    /**
     * Starts from a copy of the given properties, appends the readable properties of service for
     * the types in primitiveTypes, and sorts the list by ObjectProperty's natural order without
     * removing duplicates. For example, two given properties plus three readable int properties
     * yield a sorted array of five.
     */
    public ObjectProperty[] collectProperties(Class service, Collection<ObjectProperty> properties) {
        int flag = PropertyEditor.flag;
        List propertiesList = new LinkedList<>(properties);
        Class aclass[] = primitiveTypes;
        int i = aclass.length;
        for (int j = 0; j < i; j++) {
            Class type = aclass[j];
            ObjectProperty p[] = ObjectProperty.getReadableProperties(service, type);
            propertiesList.addAll(Arrays.asList(p));
            if (flag != 0) {
                break;
            }
        }

        Collections.sort(propertiesList);
        // The result is a new array, and the caller's collection is not modified.
        return (ObjectProperty[]) propertiesList.toArray(new ObjectProperty[propertiesList.size()]);
    }

    /**
     * Performs no checks, so this panel always reports itself as valid.
     */
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return title;
    }

    static EditRowAction getEditAction(ActionContextsPanel panel) {
        return panel.editAction;
    }

    static RemoveRowAction getRemoveAction(ActionContextsPanel panel) {
        return panel.removeAction;
    }

    /**
     * A one-character input has that character XORed with a fixed value. Inputs of any other
     * length pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars;
        chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= '#';
        return chars;

    }

    /**
     * XORs each character in place with one of five fixed values chosen by index modulo 5. It then
     * interns the result, so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        char ac[] = chars;
        int length = ac.length;
        for (int i = 0; i < length; i++) {
            int j;
            switch (i % 5) {
                case 0:
                    j = 34;
                    break;

                case 1:
                    j = 65;
                    break;

                case 2:
                    j = 101;
                    break;

                case 3:
                    j = 66;
                    break;

                default:
                    j = 35;
                    break;
            }
            ac[i] = (char) (ac[i] ^ j);
        }
        return (new String(ac)).intern();
    }

    /**
     * Two layout constraints for the constructor: index 0 for the button row, index 1 for the
     * table.
     */
    private static final String[] strings;

    static {
        String sa[];
        sa = new String[2];
        sa[0] = decodeString(toXorChars(""));
        sa[1] = decodeString(toXorChars(""));
        strings = sa;
        // The width Integer.MAX_VALUE sets no preferred-width limit, while the preferred height is
        // 180 pixels.
        tableSize = new Dimension(Integer.MAX_VALUE, 180);
    }
}
