/*
 * Edits an LDAP authentication service descriptor in a scrolling form with OK and cancel buttons.
 * The two-argument constructor builds the widgets, resolves their labels through StringResource,
 * lays them out and binds the panel for AccountTemplatesEvent. The three-argument constructor then
 * loads an existing descriptor into the fields. getServiceDescriptor builds a fresh descriptor
 * from the current widget values, and isCorrect checks the input and reports the first failure.
 * Account templates arrive by event, possibly after a descriptor was loaded, so the remembered
 * descriptor lets handle reapply its template once the combo box is filled; destroy removes the
 * binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel implements ServiceEditor, ComponentChangeHandler
{    
    /**
     * Initial spinner value before any descriptor is loaded; 389 is the standard LDAP port.
     */
    private static final int DEFAULT_PORT = 389;  
    /**
     * Compared against each AccountTemplatesEvent name so the panel reacts only to template lists
     * for its own target; it must not be null because handle calls equals on it.
     */
    private final String targetName;
    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox useSslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JLabel searchUserDnLabel;
    private final JTextField searchUserDnField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDnLabel;
    private final JTextField baseDnField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox accountTemplateCheckBox;
    private final JComboBox accountTemplateBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * The descriptor last loaded by setServiceDescriptor, or null for a new service. It is kept
     * only so a later template list can reselect its template; getServiceDescriptor never reads
     * it.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;


    public LdapAuthenticationPanel(EventContext context, String targetName)
    {
        super(context);
        Assert.notNull(targetName);
        this.targetName = targetName;
        this.hostLabel = new MarkedLabel();
        this.hostField = new JTextField();
        this.portLabel = new MarkedLabel();
        // The port is limited to the range 1 to 65535 and starts at DEFAULT_PORT.
        this.portSpinner = new PortSpinner(1L, 65535L, DEFAULT_PORT);
        this.useSslCheckBox = new JCheckBox();
        this.userDnLabel = new MarkedLabel();
        this.userDnField = new JTextField();
        this.searchUserDnLabel = new MarkedLabel();
        this.searchUserDnField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmPasswordLabel = new JLabel();
        this.confirmPasswordField = new JPasswordField();
        this.hasherLabel = new JLabel();
        this.hasherField = new JTextField();
        this.baseDnLabel = new JLabel();
        this.baseDnField = new JTextField();
        this.filterLabel = new MarkedLabel();
        // Three rows by twenty columns; createFieldsPanel wraps the area in its own scroll pane.
        this.filterArea = new JTextArea(3, 20);
        this.accountTemplateCheckBox = new JCheckBox();
        this.accountTemplateBox = new JComboBox();
        // The install action receives this panel as its editor.
        this.okButton = new JButton(new ServiceInstallAction(this.context, this));
        // buttonNames is a static field declared further down, but static fields are initialized
        // when the class is initialized, before any constructor runs, so it is already filled
        // here.
        this.cancelButton = new CancelAction(this.context, buttonNames);
        setLabels();
        layoutComponents();
        // Binding comes last, after every widget exists, so handle can rely on accountTemplateBox
        // being set; destroy removes this binding.
        this.context.bind(AccountTemplatesEvent.class, this);
    }

    
    public LdapAuthenticationPanel(EventContext context,
                                   String targetName,
                                   LDAPAuthenticationServiceDescriptor descriptor)
    {
        this(context, targetName);
        // Runs after the full build. If the descriptor's template is not yet in the combo box,
        // selectAccountTemplate unticks the check box, and handle tries again when a template list
        // for this target arrives.
        setServiceDescriptor(descriptor);
    }        


    public boolean accepts(ServiceDescriptor serviceDescriptor)
    {
        return serviceDescriptor instanceof LDAPAuthenticationServiceDescriptor;
    }
    

    public ServiceDescriptor getServiceDescriptor()
    {
        // Each call builds a new descriptor from the widgets, with text taken untrimmed. The
        // template name is passed only when the check box is ticked and an item is selected;
        // otherwise it is null.
        return new LDAPAuthenticationServiceDescriptor(hostField.getText(),
                                                       portSpinner.getIntValue(),
                                                       userDnField.getText(),
                                                       searchUserDnField.getText(),
                                                       new String(passwordField.getPassword()),
                                                       baseDnField.getText(),
                                                       filterArea.getText(),
                                                       accountTemplateCheckBox.isSelected() && accountTemplateBox.getSelectedItem() != null ? accountTemplateBox.getSelectedItem().toString() : null,
                                                       hasherField.getText(),
                                                       useSslCheckBox.isSelected());
    }


    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor)
    {
        // The cast throws ClassCastException for any other descriptor type; accepts tells callers
        // which type fits.
        descriptor = (LDAPAuthenticationServiceDescriptor)serviceDescriptor;
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        userDnField.setText(descriptor.getUserDN());
        searchUserDnField.setText(descriptor.getSearchUserDN());
        passwordField.setText(descriptor.getPassword());
        // The confirm field gets the same password, so the equality check in isCorrect passes for
        // an unchanged loaded descriptor.
        confirmPasswordField.setText(descriptor.getPassword());
        String className = descriptor.getHasherClassName();
        // A null hasher class name is shown as an empty field.
        hasherField.setText(className != null ? className : "");
        baseDnField.setText(descriptor.getBaseDN());
        filterArea.setText(descriptor.getFilter());
        // Matches only against the items the combo box holds at this moment; with no match, the
        // template check box is cleared.
        selectAccountTemplate(descriptor.getAccountTemplate());
        useSslCheckBox.setSelected(descriptor.getUseSsl());
    }


    public void destroy()
    {
        context.unbind(AccountTemplatesEvent.class, this);
    }


    public boolean isCorrect()
    {
        try
        {
            // The checks run in order and the first one that throws ends the sequence: host, user
            // DN, password equal to its confirmation, then filter. Port, search user DN, base DN
            // and hasher are not checked.
            ComponentVerifier.notEmpty(hostField, new StringResource(context, HOST_ERROR_MESSAGE).toString());
            ComponentVerifier.notEmpty(userDnField, new StringResource(context, USER_DN_ERROR_MESSAGE).toString());
            // Arrays.equals compares the two char arrays element by element. Two empty fields are
            // equal, so an empty password passes this check.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(),
                                                    confirmPasswordField.getPassword()),
                                                    passwordField,
                                                    new StringResource(context, PASSWORDS_ERROR_MESSAGE).toString());
            ComponentVerifier.notEmpty(filterArea, new StringResource(context, FILTER_ERROR_MESSAGE).toString());
            return true;
        }
        catch (VerificationException e)
        {
            // Shows the failure message, then moves focus to the component carried by the
            // exception so the user lands on the field to correct.
            new Notification(context, ERROR_TITLE, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }


    public void handle(AccountTemplatesEvent event)
    {
        // Events whose name differs from targetName are ignored.
        if (!targetName.equals(event.getName()))
        {
            return;
        }
        // Replacing the model drops the previous selection. A DefaultComboBoxModel built from a
        // non-empty array starts on its first item, and for a loaded descriptor its own template
        // is then reselected.
        accountTemplateBox.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null)
        {
            selectAccountTemplate(descriptor.getAccountTemplate());
        }
    }


    public String toString()
    {
        // Returns the title key as it is, without a StringResource lookup.
        return LDAP_TITLE;
    }


    /**
     * Each key is resolved through StringResource against this panel's context.
     */
    private void setLabels()
    {
        hostLabel.setText(new StringResource(context, HOST_LABEL).toString());
        portLabel.setText(new StringResource(context, PORT_LABEL).toString());
        useSslCheckBox.setText(new StringResource(context, USE_SSL_CHECK_BOX).toString());
        userDnLabel.setText(new StringResource(context, USER_DN_LABEL).toString());
        searchUserDnLabel.setText(new StringResource(context, SEARCH_USER_DN_LABEL).toString());
        passwordLabel.setText(new StringResource(context, PASSWORD_LABEL).toString());
        confirmPasswordLabel.setText(new StringResource(context, CONFIRM_PASSWORD_LABEL).toString());
        hasherLabel.setText(new StringResource(context, HASHER_LABEL).toString());
        baseDnLabel.setText(new StringResource(context, BASE_DN_LABEL).toString());
        filterLabel.setText(new StringResource(context, FILTER_LABEL).toString());
        accountTemplateCheckBox.setText(new StringResource(context, ACCOUNT_TEMPLATE_CHECK_BOX).toString());
    }


    private void layoutComponents()
    {
        setLayout(new BorderLayout());
        // The fields go in a scroll pane so a tall form can scroll, and the button row is added as
        // a separate child with its own constraint.
        add(new JScrollPane(createFieldsPanel()), PANEL_CONSTRAINTS);
        add(createButtonPanel(), BUTTON_PANEL_CONSTRAINTS);
    }
    
    
    private JPanel createFieldsPanel()
    {
        // Labels are added without constraints and each field follows with its constraint string,
        // in the order they appear on screen; the layout's column and row constraints decide the
        // final placement.
        JPanel fieldsPanel = new JPanel(new MigLayout("", COLUMN_CONSTRAINTS, ROW_CONSTRAINTS));
        fieldsPanel.add(hostLabel);
        fieldsPanel.add(hostField, FIELD_CONSTRAINTS);
        fieldsPanel.add(portLabel);
        fieldsPanel.add(portSpinner, SELECTOR_CONSTRAINTS);
        fieldsPanel.add(userDnLabel);
        fieldsPanel.add(userDnField, FIELD_CONSTRAINTS);
        fieldsPanel.add(searchUserDnLabel);
        fieldsPanel.add(searchUserDnField, FIELD_CONSTRAINTS);
        fieldsPanel.add(passwordLabel);
        fieldsPanel.add(passwordField, FIELD_CONSTRAINTS);
        fieldsPanel.add(confirmPasswordLabel);
        fieldsPanel.add(confirmPasswordField, FIELD_CONSTRAINTS);
        fieldsPanel.add(baseDnLabel);
        fieldsPanel.add(baseDnField, FIELD_CONSTRAINTS);
        fieldsPanel.add(filterLabel);
        fieldsPanel.add(new JScrollPane(filterArea), FILTER_CONSTRAINTS);
        fieldsPanel.add(hasherLabel);
        fieldsPanel.add(hasherField, FIELD_CONSTRAINTS);
        fieldsPanel.add(useSslCheckBox, SSL_CHECK_BOX_CONSTRAINTS);
        // The controller is created before the check box is ticked on the next line, so that tick
        // happens with the controller already attached.
        new EnablingController(accountTemplateCheckBox, accountTemplateBox);
        // The check box starts ticked; selectAccountTemplate later clears it when a loaded
        // descriptor's template is not found.
        accountTemplateCheckBox.setSelected(true);
        fieldsPanel.add(accountTemplateCheckBox, TEMPLATE_CHECK_BOX_CONSTRAINTS);
        fieldsPanel.add(accountTemplateBox, SELECTOR_CONSTRAINTS);
        return fieldsPanel;
    }


    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]
        {
            okButton, cancelButton
        }, 2);
        // Adds a 12-pixel gap above the buttons and none on the other sides.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }


    /**
     * Linear scan over the combo box items, each cast to AccountTemplate. The first item whose
     * name equals templateName is selected and the check box is ticked, so items A, B, C and the
     * name B select index 1. With no match, for example in an empty box, the check box is unticked
     * and the current selection stays.
     */
    private void selectAccountTemplate(String templateName)
    {
        for (int i = 0, count = accountTemplateBox.getItemCount(); i < count; i++)
        {
            AccountTemplate template = (AccountTemplate)accountTemplateBox.getItemAt(i);
            if (template.getName().equals(templateName))
            {
                accountTemplateCheckBox.setSelected(true);
                accountTemplateBox.setSelectedIndex(i);
                return;
            }
        }
        accountTemplateCheckBox.setSelected(false);
    }

    
    /**
     * Flips the character of a one-character string with a fixed key and leaves empty or longer
     * strings unchanged; the result is passed to fromXorChars.
     */
    private static char[] toXorChars(String s)
    {
        char[] characters = s.toCharArray();
        if (characters.length == 1)
        {
            characters[0]^='[';
        }
        return characters;
    }


    /**
     * XORs each character in place with one of five key characters chosen by index mod 5, so index
     * 7 uses the key for 7 % 5 = 2. The result is interned, so equal results share one String
     * instance.
     */
    private static String fromXorChars(char[] characters)
    {
        int length = characters.length;
        for (int i=0; i<length; i++)
        {
            characters[i] ^= i % 5 == 0 ? ' ' : i % 5 == 1 ? 'E' : i % 5 == 2 ? 'b' : i % 5 == 3 ? '$' : '[';
        }
        return new String(characters).intern();
    }

    
    // Resource keys and layout constraints.
    
    private static final String[] buttonNames = new String[]
    {
        fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars(""))
    };
    
    /**
     * Holds keys and layout constraint strings that the named constants below pick out by index.
     * Static initializers run in textual order, and a simple-name forward reference would not
     * compile, so this array must stay declared above those constants.
     */
    private static final String[] resourceStrings = new String[]
    {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };
    
    /**
     * Each constant takes a fixed index, and the indexes do not follow array order. All 26 indexes
     * from 0 to 25 are used exactly once, so inserting or removing an entry shifts the meaning of
     * every later index.
     */
    private static final String LDAP_TITLE = resourceStrings[2];
    private static final String PORT_LABEL = resourceStrings[10];
    private static final String USE_SSL_CHECK_BOX = resourceStrings[4];
    private static final String USER_DN_LABEL = resourceStrings[8];
    private static final String SEARCH_USER_DN_LABEL = resourceStrings[13];
    private static final String PASSWORD_LABEL = resourceStrings[6];
    private static final String CONFIRM_PASSWORD_LABEL = resourceStrings[9];
    private static final String HASHER_LABEL = resourceStrings[3];
    private static final String BASE_DN_LABEL = resourceStrings[5];
    private static final String FILTER_LABEL = resourceStrings[12];
    private static final String ACCOUNT_TEMPLATE_CHECK_BOX = resourceStrings[11];
    private static final String ERROR_TITLE = resourceStrings[21];
    private static final String PANEL_CONSTRAINTS = resourceStrings[0];
    private static final String BUTTON_PANEL_CONSTRAINTS = resourceStrings[1];
    private static final String COLUMN_CONSTRAINTS = resourceStrings[20];
    private static final String ROW_CONSTRAINTS = resourceStrings[15];
    private static final String FIELD_CONSTRAINTS = resourceStrings[14];
    private static final String SSL_CHECK_BOX_CONSTRAINTS = resourceStrings[17];
    private static final String TEMPLATE_CHECK_BOX_CONSTRAINTS = resourceStrings[16];
    private static final String FILTER_CONSTRAINTS = resourceStrings[18];
    private static final String SELECTOR_CONSTRAINTS = resourceStrings[19];
    private static final String HOST_ERROR_MESSAGE = resourceStrings[22];
    private static final String USER_DN_ERROR_MESSAGE = resourceStrings[24];
    private static final String PASSWORDS_ERROR_MESSAGE = resourceStrings[25];
    private static final String FILTER_ERROR_MESSAGE = resourceStrings[23];
    private static final String HOST_LABEL = resourceStrings[7];
}
