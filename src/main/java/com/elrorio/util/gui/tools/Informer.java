/*
 * Publishes a ContextPanel's info text as a StatusEvent on the panel's EventContext. There are
 * three triggers. A registered component's showing state changes (hierarchy events). A registered
 * table's model changes. A table's model is replaced, and then the table model listener moves from
 * the old model to the new one so updates keep arriving. The panel itself is registered in the
 * constructor; other components and tables must be registered and unregistered with the matching
 * overload. Info that StringTools.isValidString rejects is sent as empty text.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class Informer implements TableModelListener, HierarchyListener, PropertyChangeListener {
    /**
     * Table property whose changes make the listener move to the new model.
     */
    private static final String MODEL_PROPERTY = reveal(prepare(""));
    private final EventContext context;
    private final ContextPanel panel;

    public Informer(ContextPanel container) {
        context = container.getContext();
        panel = container;
        registerComponent(container);
    }

    /**
     * Overloads are chosen by the static type: a JTable passed as a Component gets a hierarchy
     * listener here, not the table listeners.
     */
    public void registerComponent(Component component) {
        component.addHierarchyListener(this);
    }

    public void unregisterComponent(Component component) {
        component.removeHierarchyListener(this);
    }

    public void registerComponent(JTable table) {
        table.getModel().addTableModelListener(this);
        table.addPropertyChangeListener(MODEL_PROPERTY, this);
    }

    public void unregisterComponent(JTable table) {
        // propertyChange keeps the listener on the table's current model, so removing it from
        // getModel() detaches it.
        table.getModel().removeTableModelListener(this);
        table.removePropertyChangeListener(MODEL_PROPERTY, this);
    }

    public void hierarchyChanged(HierarchyEvent hierarchyEvent) {
        // The value 4 is HierarchyEvent.SHOWING_CHANGED. Because the flags are compared with ==,
        // an event whose flags combine this with other change bits is ignored.
        if (4 == hierarchyEvent.getChangeFlags()) {
            Component target = hierarchyEvent.getComponent();
            if (panel != target) {
                // For a component other than the panel the logic is inverted: when it becomes
                // visible the status is cleared, and when it hides the panel's info is restored.
                inform(target.isShowing() ? null : panel.getInfo());
                return;
            }

            // For the panel itself, showing publishes its info and hiding clears the status.
            inform(target.isShowing() ? panel.getInfo() : null);
        }

    }

    public void tableChanged(TableModelEvent tableModelEvent) {
        // The event contents are ignored; the panel recomputes its info on every model change.
        inform(panel.getInfo());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (MODEL_PROPERTY.equals(evt.getPropertyName())) {
            // The casts assume both property values are TableModel instances or null.
            TableModel oldModel = (TableModel) evt.getOldValue();
            TableModel newModel = (TableModel) evt.getNewValue();
            if (oldModel != null) {
                oldModel.removeTableModelListener(this);
            }

            if (newModel != null) {
                newModel.addTableModelListener(this);
            }
        }

    }

    /**
     * Text that StringTools.isValidString rejects is replaced by the empty string. The event is
     * fired immediately.
     */
    private void inform(String info) {
        (new StatusEvent(context, StringTools.isValidString(info) ? info : "", 2)).fire();
    }

    // Decodes the obfuscated string constants.
    private static char[] prepare(String str) {
        // Only a one-character input is XORed here, with reveal's fifth-position key.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 42);
        }

        return chars;
    }

    private static String reveal(char[] chars) {
        // XORs each character with a key chosen by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0 :
                    key = 47;
                    break;
                case 1 :
                    key = 75;
                    break;
                case 2 :
                    key = 32;
                    break;
                case 3 :
                    key = 36;
                    break;
                default :
                    key = 42;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }
}
