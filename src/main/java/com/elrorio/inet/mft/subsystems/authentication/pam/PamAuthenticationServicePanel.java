/*
 * Swing editor for a PAM authentication service descriptor. It offers a debug checkbox, a checkbox
 * with a combo of account templates, and a button whose action receives this editor.
 * setServiceDescriptor pushes a descriptor's values into the controls, and getServiceDescriptor
 * builds a new descriptor from what is currently shown. The templates arrive later, through
 * AccountTemplatesEvent on the shared event context: the constructor binds for that event, and
 * destroy must be called to unbind. Each event for this panel's domain replaces the combo contents
 * and then reapplies the template of the last descriptor set.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.mft.management.client.gui.ComponentChangeHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEditor;
import com.elrorio.inet.mft.management.client.gui.ServiceInstallAction;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

class PamAuthenticationServicePanel extends ContextPanel implements ServiceEditor, ComponentChangeHandler {
    /**
     * Name matched against AccountTemplatesEvent.getName(), so only template lists for this domain
     * reach the combo; asserted non-null.
     */
    private final String domainName;
    private final JCheckBox debugEnabledBox;
    private final JCheckBox createAccountsBox;
    private final JComboBox templatesBox;
    private final JButton testButton;
    /**
     * Last descriptor passed to setServiceDescriptor, or null until then; handle uses it to
     * restore the template selection after the combo model is replaced.
     */
    private PamAuthenticationServiceDescriptor descriptor;
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * The components are created before initLabels, compose and bindEvents because all three use
     * them; binding runs last, so a template event is handled only after the layout is built.
     */
    PamAuthenticationServicePanel(EventContext context, String domainName) {
        super(context);
        int guard = PamAuthenticationServiceDescriptor.descriptorGuard;
        Assert.notNull(domainName);
        this.domainName = domainName;
        debugEnabledBox = new JCheckBox();
        createAccountsBox = new JCheckBox();
        templatesBox = new JComboBox();
        testButton = new JButton(new ServiceInstallAction(this.context, this));
        initLabels();
        compose();
        bindEvents();
        if (AbstractEvent.eventGuard != 0) {
            guard++;
            PamAuthenticationServiceDescriptor.descriptorGuard = guard;
        }
    }

    /**
     * At this point the combo is usually still empty, so setAccountTemplate finds no match and
     * clears the create-accounts box; a later matching AccountTemplatesEvent restores it from the
     * stored descriptor.
     */
    PamAuthenticationServicePanel(EventContext context, String domainName, PamAuthenticationServiceDescriptor descriptor) {
        this(context, domainName);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor the_descriptor) {
        return the_descriptor instanceof PamAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // A null template means account creation is off. When the box is checked, the name comes
        // from the selected item's toString(), so an item must be selected at that time.
        String l_acco = createAccountsBox.isSelected() ? templatesBox.getSelectedItem().toString() : null;
        return new PamAuthenticationServiceDescriptor(debugEnabledBox.isSelected(), l_acco);
    }

    public void setServiceDescriptor(ServiceDescriptor the_descriptor) {
        // The unchecked cast throws ClassCastException for any other descriptor type, so callers
        // check accepts first; the descriptor is kept for later template events.
        descriptor = (PamAuthenticationServiceDescriptor) the_descriptor;
        debugEnabledBox.setSelected(descriptor.isDebugEnabled());
        setAccountTemplate(descriptor.getAccountTemplate());
    }

    public void destroy() {
        unbindEvents();
    }

    /**
     * No validation is done; every state of the controls counts as a valid descriptor.
     */
    public boolean isCorrect() {
        return true;
    }

    public void handle(AccountTemplatesEvent the_event) {
        if (!domainName.equals(the_event.getName())) return;
        // A new model replaces the items and drops the old selection, which is why the stored
        // descriptor's template is applied again right after.
        templatesBox.setModel(new DefaultComboBoxModel(the_event.getTemplates()));
        if (descriptor != null) setAccountTemplate(descriptor.getAccountTemplate());
    }

    private void bindEvents() {
        context.bind(AccountTemplatesEvent.class, this);
    }

    /**
     * Counterpart of bindEvents, reached only through destroy; without it the context keeps
     * delivering template events to a discarded panel.
     */
    private void unbindEvents() {
        context.unbind(AccountTemplatesEvent.class, this);
    }

    private void compose() {
        setLayout(new MigLayout(encodedStrings[6], encodedStrings[2], encodedStrings[5]));
        // Titled border with a null title.
        setBorder(BorderFactory.createTitledBorder((String) null));
        add(debugEnabledBox, encodedStrings[4]);
        new EnablingController(createAccountsBox, templatesBox);
        // Account creation starts checked before any descriptor is loaded; setServiceDescriptor
        // and handle later set it from the descriptor's template.
        createAccountsBox.setSelected(true);
        add(createAccountsBox);
        add(templatesBox, encodedStrings[7]);
        add(testButton, encodedStrings[3]);
    }

    private void initLabels() {
        // Checkbox texts are looked up as string resources through the event context.
        debugEnabledBox.setText(new StringResource(context, encodedStrings[1]).toString());
        createAccountsBox.setText(new StringResource(context, encodedStrings[0]).toString());
    }

    /**
     * Scans the combo in order and compares each AccountTemplate's name with the wanted name. The
     * first match checks the create-accounts box and selects that index; no match unchecks it.
     * Example: items named a and b with the template b select index 1, while a null template never
     * matches because equals(null) is false, so the box ends up unchecked. Every combo item must
     * be an AccountTemplate, or the cast fails.
     */
    private void setAccountTemplate(String the_template) {
        int guard = PamAuthenticationServiceDescriptor.descriptorGuard;
        for (int it = 0, len = templatesBox.getItemCount(); it < len; it++) {
            if (((AccountTemplate) templatesBox.getItemAt(it)).getName().equals(the_template)) {
                createAccountsBox.setSelected(true);
                templatesBox.setSelectedIndex(it);
                return;
            }
            if (guard != 0) {
                break;
            }
        }
        createAccountsBox.setSelected(false);
    }

    @Override
    public String toString() {
        // The display text is a fixed entry from the constant table and does not reflect the
        // controls.
        return encodedStrings[8];
    }

    private static char[] toXorChars(String s_) {
        char[] chars_ = s_.toCharArray();
        if(chars_.length == 1) chars_[0] ^= 111;
        return chars_;
    }
    private static String decodeString(char[] s_) {
        int index = 0, length = s_.length;
        char[] result_ = s_;
        while(length > index) {
            result_[index] = (char)(result_[index] ^ (char)(index%5 == 0?54:index%5 == 1?99:index%5 == 2?3:index%5 == 3?35:111));
            index++;
        }
        return (new String(result_)).intern();
    }
}
