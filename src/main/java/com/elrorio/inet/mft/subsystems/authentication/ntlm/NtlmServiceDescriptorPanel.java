/*
 * Swing editor for NtlmServiceDescriptor, with fields for host and Windows domain, a checkbox
 * paired with a combo of account templates, and a button bound to ServiceInstallAction. Template
 * lists arrive through AccountTemplatesEvent. handle keeps only events whose name matches this
 * panel's domain name, replaces the combo model, and reapplies the stored descriptor's template.
 * The constructor binds the event handler and destroy unbinds it, so destroy must be called when
 * the panel is dropped. getServiceDescriptor builds a new descriptor from the current widget
 * state, and isCorrect checks that host and domain are filled in.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.ComponentChangeHandler;
import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.client.gui.ServiceInstallAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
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

public class NtlmServiceDescriptorPanel extends ContextPanel implements ServiceEditor,ComponentChangeHandler {
    /**
     * The resource bundle name is the class name plus a suffix from the table.
     */
    private final Resources resources = new Resources(getClass().getName()+indecies[0]);
    private final String domainName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel windowsDomainLabel;
    private final JTextField windowsDomainField;
    private final JCheckBox createAccountsBox;
    private final JComboBox templatesBox;
    private final JButton testButton;
    /**
     * Null until a descriptor is given. Afterwards, handle reads its template name whenever a new
     * template list arrives.
     */
    private NtlmServiceDescriptor descriptor;

    /**
     * The widgets must exist before initLabels and compose use them. Events are bound last, so a
     * template list cannot arrive before the combo is laid out.
     */
    public NtlmServiceDescriptorPanel(EventContext context, String domainName) {
        super(context);
        boolean v = NtlmServiceDescriptor.revision != 0;
        Assert.notNull(domainName);
        this.domainName = domainName;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        windowsDomainLabel = new MarkedLabel();
        windowsDomainField = new JTextField();
        createAccountsBox = new JCheckBox();
        templatesBox = new JComboBox();
        testButton = new JButton(new ServiceInstallAction(this.context, this));
        initLabels();
        compose();
        bindEvents();
        AbstractEvent.dispatchDepth += !v ? 0 : 1;
    }

    public NtlmServiceDescriptorPanel(EventContext context, String domainName, NtlmServiceDescriptor descriptor) {
        this(context, domainName);
        // Only the descriptor reference is kept here. Host and domain text are not copied into the
        // fields, and its template is applied when handle receives a template list.
        this.descriptor = descriptor;
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof NtlmServiceDescriptor;
    }

    /**
     * An unchecked box gives a null template, meaning no auto-creation. A checked box uses the
     * selected item's toString.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return new NtlmServiceDescriptor(
        
            hostField.getText(), 
            windowsDomainField.getText(), 
            createAccountsBox.isSelected() ?
            templatesBox.getSelectedItem().toString():null);
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for other descriptor types, so callers check accepts
        // first. If no templates have loaded yet, setAccountTemplate finds no match and unchecks
        // the box until handle runs.
        descriptor = (NtlmServiceDescriptor)serviceDescriptor;
        hostField.setText(descriptor.getHost());
        windowsDomainField.setText(descriptor.getWindowsDomain());
        setAccountTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        unbindEvents();
    }

    public boolean isCorrect() {
        try {
            // Host is checked before domain, so the first empty field is the one reported.
            ComponentVerifier.notEmpty(hostField, resources.getString(indecies[1]));
            ComponentVerifier.notEmpty(windowsDomainField, resources.getString(indecies[3]));
        } catch (VerificationException e) {
            e.showError(resources.getString(indecies[2]));
            return false;
        }
        return true;
    }

    public void handle(AccountTemplatesEvent event) {
        // Events for other domains are ignored so that several panels can share one context.
        if(!domainName.equals(event.getName()))
            return;
        templatesBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if(descriptor != null)
            setAccountTemplate(descriptor.getAccountTemplate());
    }

    @Override
    public String toString() {
        return resources.getString(indecies[7]);
    }

    private void bindEvents() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    protected void initLabels() {
        // Label and checkbox texts come from the resource bundle under keys held in the table.
        hostLabel.setText(resources.getString(indecies[5]));
        windowsDomainLabel.setText(resources.getString(indecies[4]));
        createAccountsBox.setText(resources.getString(indecies[6]));
    }

    private void compose() {
        setLayout(new BorderLayout());
        // The data panel is wrapped in a scroll pane. The BorderLayout positions for it and the
        // buttons panel come from the table.
        add(new JScrollPane(createDataPanel()), indecies[8]);
        add(createButtonsPanel(), indecies[9]);
    }

    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout("", indecies[11], indecies[10]));
        panel.add(hostLabel);
        panel.add(hostField, indecies[13]);
        panel.add(windowsDomainLabel);
        panel.add(windowsDomainField, indecies[13]);
        // Pairs the checkbox with the combo, then selects the box, so auto-creation starts
        // switched on.
        new EnablingController(createAccountsBox, templatesBox);
        createAccountsBox.setSelected(true);
        panel.add(createAccountsBox, indecies[14]);
        panel.add(templatesBox, indecies[12]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {
            testButton
        }, 2);
        // A 12-pixel top border separates the button row from the data panel.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Casts each combo item to AccountTemplate and compares names. A match checks the box and
     * selects that index. For example, with items A and B, the name "B" selects index 1. No match,
     * including a null name, unchecks the box.
     */
    private void setAccountTemplate(String templateName) {
        boolean v = NtlmServiceDescriptor.revision != 0;
        int i = 0;
        for(int itemCount = templatesBox.getItemCount(); i < itemCount; i++) {
            if(((AccountTemplate)templatesBox.getItemAt(i)).getName().equals(templateName)) {
                createAccountsBox.setSelected(true);
                templatesBox.setSelectedIndex(i);
                return;
            }
            if(v)
                break;
        }

        createAccountsBox.setSelected(false);
    }

    
    private static final String indecies[];
    static {
        indecies = new String[] {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
    // first stage of the string table decoding
    private static char[] decodeChars(String s) {
        // A one-character input is XORed with 'l'. Longer inputs are returned unchanged.
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 'l');
        return chars;
    }

    // second stage: XOR with a five-character key
    private static String decodeString(char chars[]) {
        // Changes the array in place using a five-slot key chosen by i % 5. For example, index 3
        // is XORed with 0x16.
        int i = 0;
        for(int length = chars.length; i < length; i++)
            switch(i % 5) {
            case 0: // '\0'
                chars[i] = (char)(chars[i] ^ 'J');
                break;

            case 1: // '\001'
                chars[i] = (char)(chars[i] ^ 'l');
                break;

            case 2: // '\002'
                chars[i] = (char)(chars[i] ^ 30);
                break;

            case 3: // '\003'
                chars[i] = (char)(chars[i] ^ 0x16);
                break;

            case 4: // '\004'
                chars[i] = (char)(chars[i] ^ 'l');
                break;
            }

        return (new String(chars)).intern();
    }

}
