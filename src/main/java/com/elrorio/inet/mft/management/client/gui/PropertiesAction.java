package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The properties button of the action dialogs (ActionSelectionDialog, ActionEditorDialog): lets the user pick one
 * of the trigger event's properties and inserts it as a variable into the text field of the action editor that had
 * the focus before the button.
 */
final class PropertiesAction extends ContextAction implements VariablePresenter.Listener {

    private static final String name = "";
    private static final String description = "";

    private final String[] propertyNames;
    private final VariablePresenter presenter;
    private Component editor;
    private JTextComponentElement focusedElement;

    public PropertiesAction(EventContext context, String[] propertyNames) {
        super(context, name, description);
        Assert.notNull(propertyNames);
        this.propertyNames = propertyNames;
        this.presenter = new VisualVariablePresenter(new VariableDialog());
    }

    /**
     * The action editor whose text fields take the inserted properties.
     */
    public void setEditor(Component editor) {
        this.editor = editor;
        focusedElement = null;
    }

    public void setPreviousFocusOwner(Component component) {
        if (!(component instanceof JTextComponent)
                || (editor != null && !SwingUtilities.isDescendingFrom(component, editor))) {
            focusedElement = null;
            return;
        }
        focusedElement = new JTextComponentElement((JTextComponent) component);
    }

    public void actionPerformed(ActionEvent event) {
        presenter.selectVariable(this, propertyNames);
    }

    public void onCompleted(VariablePresenter variableSelector, String variableName) {
        if (focusedElement != null) {
            focusedElement.insertText(Variables.decorate(variableName));
        }
    }

    public void onCancelled(VariablePresenter variableSelector) {
    }
}
