/*
 * Edits a custom authentication service: a class name field, a checkbox paired with an account
 * template combo, and an install button. It converts its fields into a
 * CustomAuthenticationServiceDescriptor and fills them back from one. It also listens on the event
 * context for AccountTemplatesEvent, refilling the combo when templates arrive for its own
 * authentication class name. The last descriptor that was set is kept so that its template can be
 * selected again after the combo's model is replaced. destroy removes the binding the constructor
 * registers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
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

public class CustomAuthenticationPanel extends ContextPanel implements ServiceEditor, ComponentChangeHandler {
    /**
     * Compared with AccountTemplatesEvent.getName() to pick out the events meant for this panel;
     * the constructor rejects null.
     */
    private final String authenticationClassName;
    private final JLabel label;
    private final JTextField classNameField;
    private final JCheckBox useAccountTemplate;
    private final JComboBox accountTemplateCombo;
    private final JButton actionButton;

    /**
     * The last descriptor passed to setServiceDescriptor, or null if none has been set; handle
     * uses it to restore the template selection.
     */
    private CustomAuthenticationServiceDescriptor descriptor;

    /**
     * By use: 0 and 1 are BorderLayout constraints, 2 is returned as is by toString, 3 to 6 are
     * resource keys for the label, the checkbox, the empty-field message and the notification, 7
     * to 9 are MigLayout component constraints, and 11 and 10 are the column and row constraints.
     */
    private static final String labels[] = {
        decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public CustomAuthenticationPanel(EventContext context, String authenticationClassName) {
        super(context);
        Assert.notNull(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
        label = new MarkedLabel();
        classNameField = new JTextField();
        useAccountTemplate = new JCheckBox();
        accountTemplateCombo = new JComboBox();
        // The install action receives this panel, so it can work with the panel's editor methods.
        actionButton = new JButton(new ServiceInstallAction(this.context, this));
        initText();
        layoutComponents();
        // The binding stays active until destroy unbinds it; without that call the panel keeps
        // receiving template events.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    public CustomAuthenticationPanel(EventContext context, String authenticationClassName, CustomAuthenticationServiceDescriptor serviceDescriptor) {
        this(context, authenticationClassName);
        // The combo is still empty at this point, so the template cannot be found and the checkbox
        // is cleared. A later matching AccountTemplatesEvent selects the template again from the
        // stored descriptor.
        setServiceDescriptor(serviceDescriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    /**
     * The template name goes into the descriptor only when the checkbox is ticked and an item is
     * selected; otherwise it is null. The class name is taken as typed, even if empty.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new CustomAuthenticationServiceDescriptor(
            classNameField.getText(),
            (useAccountTemplate.isSelected() && accountTemplateCombo.getSelectedItem() != null
                ? accountTemplateCombo.getSelectedItem().toString() : null));
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type, so accepts should be
        // checked first.
        descriptor = (CustomAuthenticationServiceDescriptor) serviceDescriptor;
        classNameField.setText(descriptor.getAuthenticationClassName());
        selectAccountTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    /**
     * Only the class name must be non-empty. On failure a notification with the verifier's message
     * is shown, and focus moves to the component that failed.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(classNameField, (new StringResource(context, labels[5])).toString());
            return true;
        } catch (VerificationException e) {
            (new Notification(context, labels[6], e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handle(AccountTemplatesEvent event) {
        if (!authenticationClassName.equals(event.getName())) {
            return;
        }
        // Replacing the model discards the current selection, which is why the stored descriptor's
        // template is selected again below.
        accountTemplateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }

    @Override
    public String toString() {
        // Returns the raw labels[2] entry without resolving it through StringResource.
        return labels[2];
    }

    private void initText() {
        label.setText((new StringResource(context, labels[3])).toString());
        useAccountTemplate.setText((new StringResource(context, labels[4])).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(new JScrollPane(createCenterPanel()), labels[1]);
        add(createButtonPanel(), labels[0]);
    }

    private JPanel createCenterPanel() {
        // labels[11] and labels[10] are passed as MigLayout's column and row constraints, with
        // empty layout constraints.
        JPanel centerPanel = new JPanel(new MigLayout("", labels[11], labels[10]));
        centerPanel.add(label);
        centerPanel.add(classNameField, labels[8]);
        new EnablingController(useAccountTemplate, accountTemplateCombo);
        // The checkbox starts ticked, so the combo is in use until a descriptor without a matching
        // template clears it.
        useAccountTemplate.setSelected(true);
        centerPanel.add(useAccountTemplate, labels[7]);
        centerPanel.add(accountTemplateCombo, labels[9]);
        return centerPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{
            actionButton
        }, 2);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Walks the combo items, casting each to AccountTemplate, and compares names. On a match it
     * ticks the checkbox and selects that index. An empty combo, a null name or no match all fall
     * through and untick the checkbox.
     */
    private void selectAccountTemplate(String accountTemplate) {
        int state = ServiceInstallAction.state;
        int j = 0;
        int itemCount = accountTemplateCombo.getItemCount();
        while (j < itemCount) {
            if (((AccountTemplate) accountTemplateCombo.getItemAt(j)).getName().equals(accountTemplate)) {
                useAccountTemplate.setSelected(true);
                accountTemplateCombo.setSelectedIndex(j);
                return;
            }
            j++;
            if (state != 0) {
                break;
            }
        }
        useAccountTemplate.setSelected(false);
    }

    // Restores a string that is stored in scrambled form.
    private static char[] toXorChars(String s) {
        // Only a one-character string has its character XORed with 0x4e; others come back
        // unchanged as a character array.
        char arr[] = s.toCharArray();
        if (arr.length == 1)
            arr[0] ^= 0x4e;

        return arr;
    }

    /**
     * Applies an XOR key cycling by index modulo 5 (66, 93, 79, 119, 78), so index 3 uses 119, and
     * interns the result.
     */
    private static String decodeString(char arr[]) {
        for (int i = 0; i < arr.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;

                case 1:
                    key = 93;
                    break;

                case 2:
                    key = 79;
                    break;

                case 3:
                    key = 119;
                    break;

                default:
                    key = 78;
                    break;
            }
            arr[i] = (char) (arr[i] ^ key);
        }
        return (new String(arr)).intern();
    }
}
