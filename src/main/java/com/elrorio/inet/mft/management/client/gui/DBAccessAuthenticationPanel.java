/*
 * Edits a DB access authentication service: a URL field and an optional account template, picked
 * from a combo box that a checkbox enables. At construction the panel binds itself to
 * AccountTemplatesEvent on the context, fills the combo from events whose name equals providerName
 * and reapplies the loaded descriptor's template whenever new templates arrive. destroy undoes
 * that binding. getServiceDescriptor builds a new descriptor from the fields, setServiceDescriptor
 * loads one, and isCorrect requires a non-empty URL, reporting any failure through a Notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAccessAuthenticationPanel extends ContextPanel implements ServiceEditor, ComponentChangeHandler {
    /**
     * Filters incoming template events and must not be null, since handle calls equals on it.
     */
    private final String providerName;
    private final JLabel statusLabel;
    private final JTextField urlField;
    private final JCheckBox useAccountCheckBox;
    private final JComboBox accountComboBox;
    private final JButton testButton;
    /**
     * The last descriptor loaded, kept so its template can be selected again when templates arrive
     * after setServiceDescriptor.
     */
    private DBAccessAuthenticationServiceDescriptor descriptor;
    private static final String[] labels;

    static {
        // The twelve strings serve as layout constraints, resource keys, notification text and the
        // display name, so each index has a fixed role.
        String[] labelsArray = new String[12];
        labelsArray[0] = xorDecode(toXorChars(""));
        labelsArray[1] = xorDecode(toXorChars(""));
        labelsArray[2] = xorDecode(toXorChars(""));
        labelsArray[3] = xorDecode(toXorChars(""));
        labelsArray[4] = xorDecode(toXorChars(""));
        labelsArray[5] = xorDecode(toXorChars(""));
        labelsArray[6] = xorDecode(toXorChars(""));
        labelsArray[7] = xorDecode(toXorChars(""));
        labelsArray[8] = xorDecode(toXorChars(""));
        labelsArray[9] = xorDecode(toXorChars(""));
        labelsArray[10] = xorDecode(toXorChars(""));
        labelsArray[11] = xorDecode(toXorChars(""));
        labels = labelsArray;
    }

    public DBAccessAuthenticationPanel(EventContext eventContext, String string) {
        super(eventContext);
        Assert.notNull(string);
        this.providerName = string;
        statusLabel = new MarkedLabel();
        urlField = new JTextField();
        useAccountCheckBox = new JCheckBox();
        accountComboBox = new JComboBox();
        // The test button's action gets this panel as its editor.
        testButton = new JButton(new ServiceInstallAction(this.context, this));
        setTexts();
        layoutPanel();
        // Binding comes last, after every component exists, so an event that arrives at once finds
        // the combo box ready.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    public DBAccessAuthenticationPanel(EventContext eventContext, String string, DBAccessAuthenticationServiceDescriptor dBAccessAuthenticationServiceDescriptor) {
        this(eventContext, string);
        // The descriptor is loaded only after the full setup, including the event binding.
        this.setServiceDescriptor(dBAccessAuthenticationServiceDescriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        String string = urlField.getText();
        // The account name is set only when the checkbox is ticked and an item is selected; if the
        // box is unticked the result is null, even when the combo has a selection.
        String string2 = useAccountCheckBox.isSelected() && accountComboBox.getSelectedItem() != null
                ? accountComboBox.getSelectedItem().toString() : null;
        return new DBAccessAuthenticationServiceDescriptor(string, string2);
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast accepts only the descriptor type that accepts tests for, and the descriptor
        // must not be null, since its getters are called next.
        descriptor = (DBAccessAuthenticationServiceDescriptor) serviceDescriptor;
        urlField.setText(descriptor.getUrl());
        // If templates have not arrived yet the combo is empty, so selectTemplate unticks the
        // checkbox until handle selects the template again.
        selectTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        // Pairs with the bind in the constructor; without it the context keeps delivering template
        // events to a panel that is no longer in use.
        context.unbind(AccountTemplatesEvent.class, this);
    }

    public boolean isCorrect() {
        try {
            // labels[10] is resolved through StringResource into the field name for the message;
            // notEmpty throws VerificationException when the URL is empty.
            ComponentVerifier.notEmpty(urlField, new StringResource(context, labels[10]).toString());
            return true;
        } catch (VerificationException ex) {
            new Notification(context, labels[11], ex.getMessage()).show();
            // Moves focus to the component that failed the check.
            ex.getComponent().requestFocus();
            return false;
        }
    }

    public void handle(AccountTemplatesEvent accountTemplatesEvent) {
        // Events for other providers are ignored.
        if (!providerName.equals(accountTemplatesEvent.getName())) {
            return;
        }
        // Replaces the whole model; selectTemplate expects every element to be an AccountTemplate.
        accountComboBox.setModel(new DefaultComboBoxModel(accountTemplatesEvent.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        // Returns the label string directly, without resolving it through StringResource.
        return labels[2];
    }

    private void setTexts() {
        statusLabel.setText(new StringResource(context, labels[4]).toString());
        useAccountCheckBox.setText(new StringResource(context, labels[3]).toString());
    }

    private void layoutPanel() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldsPanel()), labels[0]);
        add(createButtonPanel(), labels[1]);
    }

    private JPanel createFieldsPanel() {
        JPanel jPanel = new JPanel(new MigLayout("", labels[6], labels[9]));
        jPanel.add(statusLabel);
        jPanel.add(urlField, labels[8]);
        new EnablingController(useAccountCheckBox, accountComboBox);
        useAccountCheckBox.setSelected(true);
        jPanel.add(useAccountCheckBox, labels[7]);
        jPanel.add(accountComboBox, labels[5]);
        return jPanel;
    }

    private JPanel createButtonPanel() {
        JButton[] jButtonArray = new JButton[1];
        jButtonArray[0] = testButton;
        JPanel jPanel = UITools.createButtonsPanel(jButtonArray, 2);
        // Adds 12 pixels of space above the button row.
        jPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return jPanel;
    }

    private void selectTemplate(String templateName) {
        int n = ServiceInstallAction.counter;
        int index = 0;
        int itemCount = accountComboBox.getItemCount();
        while (index < itemCount) {
            // Compares by template name; a null name never matches, because equals(null) is false.
            if (((AccountTemplate) accountComboBox.getItemAt(index)).getName().equals(templateName)) {
                useAccountCheckBox.setSelected(true);
                accountComboBox.setSelectedIndex(index);
                return;
            }
            ++index;
            if (n != 0) break;
        }
        // Reached when the search ends with no match, including an empty combo box, so no account
        // is used.
        useAccountCheckBox.setSelected(false);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character input is changed, by XOR with 0x42; other inputs come back as an
        // unchanged copy.
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Position-based XOR with this class's five keys, applied in place: index 3 gives key 96.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
