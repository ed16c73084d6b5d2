/*
 * Shows an action's editor inside a standard dialog, with a single properties button below it. The
 * constructor asks ActionEditorFactory for an editor built from the given editor class and the
 * action context's action class. It hands that editor the action context and wraps a
 * PropertiesAction over the given property names in a one-button panel. Confirming closes the
 * dialog only once the editor reports itself correct, and the edited context is then read back
 * through getActionContext. getAction gives other classes in the package access to the dialog's
 * PropertiesAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ActionEditorDialog extends StandardDialog {

    private static final String dialogTitle = unscramble(scramble(""));
    /**
     * The dialog is given this fixed 500 by 450 size at the end of construction rather than being
     * sized to its content.
     */
    private static final Dimension dialogSize = new Dimension(500, 450);
    private final AbstractVerifiablePanel editor;
    private final PropertiesAction action;
    private static final String labels[];
    static {
        labels = new String[] {
            unscramble(scramble("")), unscramble(scramble(""))
        };
    }
    public ActionEditorDialog(EventContext context, ActionContext actionContext, Class editorClass, ObjectProperty properties[]) {
        // The content panel is a BorderLayout with a 12-pixel vertical gap, and the title key is
        // resolved to display text through StringResource for this context.
        super(null, (new StringResource(context, dialogTitle)).toString(), new JPanel(new BorderLayout(0, 12)), context);
        editor = new ActionEditorFactory(this.context, editorClass, actionContext.getActionClass()).build().getEditor();
        editor.setActionContext(actionContext);
        // The action gets the names of the properties in array order; an empty properties array
        // gives it an empty name array.
        action = new PropertiesAction(this.context, getPropertyNames(properties));
        JButton button = new JButton(action);

        button.addFocusListener(new PropertyButtonFocusListener(this));
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {
            button
        }, 2);
        // labels[1] and labels[0] serve as the BorderLayout constraints for the button panel and
        // the editor.
        getContent().add(buttonsPanel, labels[1]);
        getContent().add(editor, labels[0]);
        packed = false;
        setSize(ActionEditorDialog.dialogSize);
    }

    public ActionContext getActionContext() {
        return editor.getActionContext();
    }

    @Override
    protected void onOKAction() {
        // When the editor is not correct, neither setCanceled nor setVisible runs, so the dialog
        // stays open for the user to correct the input.
        if (editor.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Copies each property's getName() into an array of the same length and order; the array must
     * not be null.
     */
    private String[] getPropertyNames(ObjectProperty properties[]) {
        int state = PropertyEditor.state;
        String names[] = new String[properties.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = properties[i].getName();
            if (state != 0) {
                break;
            }
        }

        return names;
    }

    static PropertiesAction getAction(ActionEditorDialog dialog) {
        return dialog.action;
    }

    // Restores a string that is stored in scrambled form.
    private static char[] scramble(String s) {
        // Only a one-character string has its character XORed with 0x60; any other string comes
        // back as its plain character array.
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5 (1, 123, 19, 97,
     * 96), so index 7 gives 7 % 5 = 2 and key 19. The result is interned, so equal strings share
     * one instance.
     */
    private static String unscramble(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
