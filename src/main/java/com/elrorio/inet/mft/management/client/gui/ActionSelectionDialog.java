/*
 * Lets the user pick an action type from a combo box and edit it in the matching card of a
 * CardLayout panel. createItems asks ClientSettingsRequest for the action classes, sorts them with
 * ActionClassComparator and builds an editor for each class through ActionTypeInfo. The same
 * editor objects are the combo items and the cards, keyed by their toString, and
 * CardSwitchListener switches cards when the selection changes. PropertiesAction gets the names of
 * the given properties and is pointed at the first editor. OK closes the dialog only when the
 * selected editor's isCorrect returns true, after which the caller reads getSelectedContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

final class ActionSelectionDialog extends StandardDialog {
    private static final String dialogTitle;
    private static final String selectorLabel;
    private static final Dimension preferredSize;
    /**
     * Its items are the editor panels themselves, so the selected item is cast straight back to
     * AbstractVerifiablePanel.
     */
    private final JComboBox typeSelector;
    private final PropertiesAction propertyPanel;
    /**
     * Passed to every ActionTypeInfo built in createItems.
     */
    private final Class baseClass;
    private static final String[] labels;

    static {
        String[] stringArray = new String[2];
        selectorLabel = unscramble(scramble(""));
        dialogTitle = unscramble(scramble(""));
        stringArray[0] = unscramble(scramble(""));
        stringArray[1] = unscramble(scramble(""));
        labels = stringArray;
        // A fixed size applied in the constructor in place of packing.
        preferredSize = new Dimension(500, 450);
    }

    public ActionSelectionDialog(EventContext context, Class baseClass, ObjectProperty[] properties) {
        // The owner is null, and the content panel uses BorderLayout, so the strings in labels
        // serve as region constraints below.
        super(null, new StringResource(context, dialogTitle).toString(), new JPanel(new BorderLayout()), context);
        int flag = ViewFlags.level;

        // Must be assigned before createItems runs, because createItems reads baseClass for each
        // ActionTypeInfo.
        this.baseClass = baseClass;

        GridBagPanel typePanel = new GridBagPanel();
        JPanel layoutPanel = new JPanel(new CardLayout());
        AbstractVerifiablePanel[] actionEditors = createItems();
        for (AbstractVerifiablePanel ab : actionEditors) {
            // Each card is keyed by the editor's toString, so editors need distinct toString
            // values for their cards to be told apart.
            layoutPanel.add(ab, ab.toString());
            if (flag != 0) break;
        }
        typeSelector = new JComboBox(actionEditors);
        // The listener is registered before the explicit selection further down.
        typeSelector.addItemListener(new CardSwitchListener(this, layoutPanel));
        // A JComboBox built from a non-empty array selects its first item, so this resets the
        // initial editor; the result is null when no action classes were returned.
        AbstractVerifiablePanel selectedEditor = (AbstractVerifiablePanel) typeSelector.getSelectedItem();
        if (selectedEditor != null) {
            selectedEditor.reset();
        }

        propertyPanel = new PropertiesAction(this.context, getPropertyNames(properties));
        JButton propertyPanelButton = new JButton(propertyPanel);
        propertyPanelButton.addFocusListener(new FocusTracker(this));
        typePanel.addLine(new JLabel(
                new StringResource(context, selectorLabel).toString()), typeSelector, propertyPanelButton);

        if (actionEditors.length > 0) {
            AbstractVerifiablePanel editor = actionEditors[0];
            // With a non-empty list the first editor, the first after sorting, becomes both the
            // selection and the editor of the properties action.
            typeSelector.setSelectedItem(editor);
            propertyPanel.setEditor(editor);
        }

        getContent().add(typePanel, labels[1]);
        getContent().add(layoutPanel, labels[0]);

        // Clears the inherited packed flag and sets the size directly, so the dialog opens at 500
        // by 450.
        packed = false;
        setSize(preferredSize);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    public ActionContext getSelectedContext() {
        // Delegates to the editor currently selected in the combo box.
        return ((AbstractVerifiablePanel) typeSelector.getSelectedItem()).getActionContext();
    }

    private AbstractVerifiablePanel[] createItems() {
        int c = ViewFlags.level;
        ClientSettingsRequest localeSource = new ClientSettingsRequest(context);
        Class[] actionTypes = localeSource.fire().getActionClasses();
        // Sorting comes before editor creation, so the combo and the cards follow the comparator's
        // order.
        Arrays.sort(actionTypes, new ActionClassComparator(context));
        // The array has one slot per action class, filled at the same index as its class.
        AbstractVerifiablePanel[] verifiablePanels = new AbstractVerifiablePanel[actionTypes.length];
        int n = 0;
        while (n < actionTypes.length) {
            Class type = actionTypes[n];
            ActionTypeInfo actionPanelProvider = new ActionTypeInfo(context, baseClass, type);
            verifiablePanels[n] = actionPanelProvider.getEditorProvider().createEditor();
            ++n;
            if (c != 0) break;
        }
        return verifiablePanels;
    }

    @Override
    protected void onOKAction() {
        // When the check fails the dialog stays open and the canceled state is left as it was.
        if (((AbstractVerifiablePanel) typeSelector.getSelectedItem()).isCorrect()) {
            // Cleared before hiding, so code that resumes after setVisible sees the dialog as not
            // canceled.
            setCanceled(false);
            setVisible(false);
        }
    }

    private String[] getPropertyNames(ObjectProperty[] objectPropertyArray) {
        int c = ViewFlags.level;
        String[] stringArray = new String[objectPropertyArray.length];
        int n = 0;
        while (n < stringArray.length) {
            // Names are copied by position, so the result keeps the order of the given properties.
            stringArray[n] = objectPropertyArray[n].getName();
            ++n;
            if (c != 0) break;
        }
        return stringArray;
    }

    static PropertiesAction getPropertyPanel(ActionSelectionDialog actionSelectionDialog) {
        // A static accessor that gives other classes in the package the dialog's properties
        // action.
        return actionSelectionDialog.propertyPanel;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] scramble(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] ^= 0x71;
        }
        return cArray;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String unscramble(char[] cArray) {
        // Same position-based XOR as the other files use, with this class's own five keys: index 6
        // gives 6 % 5 = 1 and key 19.
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 113;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }
}
