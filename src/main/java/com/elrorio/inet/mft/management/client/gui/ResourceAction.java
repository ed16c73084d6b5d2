package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

/**
 * The variables button of the LDAP authentication page (CancelAction): lets the user pick one of the
 * authentication variables and inserts it into the text field that had the focus before the button.
 */
final class ResourceAction extends ContextAction implements FocusAwareAction, VariablePresenter.Listener {

    private final VariablePresenter presenter;
    private JTextComponentElement focusedElement;

    public ResourceAction(EventContext context, String[] names) {
        super(context, names[0], names[1]);
        presenter = new VisualVariablePresenter(new VariableDialog());
    }

    public void onFocus(Component previousFocusOwner) {
        focusedElement = previousFocusOwner instanceof JTextComponent
                ? new JTextComponentElement((JTextComponent) previousFocusOwner) : null;
    }

    public void actionPerformed(ActionEvent event) {
        presenter.selectVariable(this, Variables.AUTHENTICATION_VARIABLES);
    }

    public void onCompleted(VariablePresenter variableSelector, String variableName) {
        if (focusedElement != null) {
            focusedElement.insertText(Variables.decorate(variableName));
        }
    }

    public void onCancelled(VariablePresenter variableSelector) {
    }
}
