/*
 * A modal Swing dialog for creating or editing an account template: its controls are spread over
 * five tabs (general, account, files, quotas and domain administration). loadTemplate copies an
 * AccountTemplate into the controls and toTemplate builds a new one from them. Quota sizes are
 * shown in megabytes and days but stored in bytes and milliseconds. OK, cancel and the variables
 * button reach private methods through the package-level static forwarders at the end. Text for
 * labels and layout comes from a static labels array, read by index and resolved through
 * StringResource against the EventContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.variable.VariableDialog;
import com.elrorio.inet.mft.subsystems.gui.variable.VariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.variable.VisualVariablePresenter;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Also acts as the VariablePresenter listener, so a chosen template variable is written into the
 * text component recorded in focusedElement.
 */
final class AccountManagerPresenter extends JDialog implements VariablePresenter.Listener {

    /**
     * Fixed width and height in pixels, applied in initDialog before the dialog is centred.
     */
    private static final Dimension dialogSize = new Dimension(550, 550);

    /**
     * The pattern for the expiration spinner's JSpinner.DateEditor. It is built at class load by
     * the two char helpers, so those static methods must stay callable from static initializers.
     */
    private static final String DATE_FORMAT = unscrambleChars(scrambleChars(""));

    /**
     * 1024 * 1024, the factor between the MB value in a quota spinner and the byte count stored in
     * Quota.
     */
    private static final int BYTES_PER_MB = 1048576;

    /**
     * Passed to every StringResource lookup and Notification, and used to get the
     * NetworkInfoProvider.
     */
    private final EventContext context;

    /**
     * The groups given to the constructor, kept so that findGroup can map a stored group name back
     * to the Group object in groupCombo.
     */
    private final Group[] groups;

    private final JLabel headerLabel;

    private final JLabel nameLabel;
    private final JTextField nameField;

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerCheck;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheck;
    private final JSpinner expirationSpinner;

    private final JCheckBox groupCheck;
    private final JComboBox groupCombo;
    private final JLabel groupLabel;

    private final SelectableList keysList;

    private final JCheckBox enabledCheck;
    private final JCheckBox securedCheck;
    private final JCheckBox passwordChangeCheck;
    private final JCheckBox emailTransferCheck;
    private final JCheckBox phoneAuthCheck;
    private final JCheckBox ignoreAgingCheck;

    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;

    private final VirtualFilesPanel filesPanel;

    private final JCheckBox uploadsQuotaCheck;
    private final IntegerSpinner uploadsBytesSpinner;
    private final JLabel uploadsBytesLabel;
    private final IntegerSpinner uploadsDaysSpinner;
    private final JLabel uploadsDaysLabel;

    private final JCheckBox downloadsQuotaCheck;
    private final IntegerSpinner downloadsBytesSpinner;
    private final JLabel downloadsBytesLabel;
    private final IntegerSpinner downloadsDaysSpinner;
    private final JLabel downloadsDaysLabel;

    private final JCheckBox transfersQuotaCheck;
    private final IntegerSpinner transfersBytesSpinner;
    private final JLabel transfersBytesLabel;
    private final IntegerSpinner transfersDaysSpinner;
    private final JLabel transfersDaysLabel;

    private final JCheckBox domainAdminCheck;
    private final JCheckBox manageNonOwnedCheck;
    private final JCheckBox maxOwnedCheck;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox groupAssignmentCheck;
    private final JCheckBox resourceMappingCheck;
    private final JCheckBox restrictDirCheck;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheck;
    private final JCheckBox phoneAuthAdminCheck;
    private final JButton browseButton;

    private final JTabbedPane tabbedPane;

    private final JButton okButton;
    private final JButton cancelButton;
    private final JButton variablesButton;

    private final VariablePresenter variablePresenter;

    /**
     * Returned by isConfirmed. Written only by confirm (false) and dismiss (true).
     */
    private boolean confirmed;

    /**
     * The text component that the variable dialog's result is inserted into. Null when the last
     * tracked component was not a JTextComponent.
     */
    private TextElement focusedElement;

    /**
     * Strings read by position: resource keys for StringResource, MigLayout and BorderLayout
     * constraints, and dialog titles. Code reaches each one by index, so adding or reordering
     * entries changes what every index points to.
     */
    private static final String[] labels = {
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars(""))
    };

    /**
     * Builds every control, shows the default template and then clears the name field, so a new
     * template starts with defaults but no name. Throws Throwable because of the calls it makes
     * during setup.
     */
    public AccountManagerPresenter(EventContext context, String[] ownerNames, Group[] groups, String[] keys,
                                   String[] trustedDirs) throws Throwable {
        this.context = context;
        this.groups = groups;

        headerLabel = new JLabel();

        nameLabel = new JLabel();
        nameField = new JTextField();

        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerCheck = new JCheckBox();
        ownerCombo = new JComboBox<>(ownerNames);
        // Links ownerCheck with ownerCombo through EnablingController, in the same way the quota
        // and domain controls are linked below.
        new EnablingController(ownerCheck, ownerCombo);
        // With no owner names there is nothing to pick, so the owner check and combo are switched
        // off. loadTemplate and toTemplate then leave the owner unset.
        if (ownerNames.length == 0) {
            ownerCheck.setSelected(false);
            ownerCheck.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheck = new JCheckBox();
        // Starts at the current date with no lower or upper bound, and steps by one calendar day.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, DATE_FORMAT));

        groupCheck = new JCheckBox();
        groupCombo = new JComboBox<>(groups);
        // Same as the owner case: with no groups, groupCheck stays unselected and disabled, so
        // toTemplate writes a null group name.
        if (groups.length == 0) {
            groupCheck.setSelected(false);
            groupCheck.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        groupLabel = new JLabel();

        // Built from the keys array, so every item is a String. toStringArray depends on that when
        // it casts the selected items.
        keysList = new SelectableList<>(keys, false);
        new SelectableListListener(keysList);

        enabledCheck = new JCheckBox();
        securedCheck = new JCheckBox();
        passwordChangeCheck = new JCheckBox();
        emailTransferCheck = new JCheckBox();
        phoneAuthCheck = new JCheckBox();
        ignoreAgingCheck = new JCheckBox();

        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        phoneExtensionLabel = new JLabel();
        phoneExtensionField = new JTextField(7);

        // The files tab. Its contents go into the template's resources, and findLocalRealPath
        // scans them.
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(trustedDirs, Variables.PATH_VARIABLES));

        tabbedPane = new JTabbedPane();

        // Asked once here. When quotas are not allowed, each of the three quota groups below has
        // its check and both spinners disabled.
        final NetworkInfoProvider provider = NetworkInfoProvider.getInstance(this.context);

        uploadsQuotaCheck = new JCheckBox();
        // Spinner values are in megabytes and days. createQuota and loadTemplate convert between
        // these units and the stored bytes and milliseconds.
        uploadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsBytesLabel = new JLabel();
        uploadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsDaysLabel = new JLabel();
        new EnablingController(uploadsQuotaCheck, uploadsBytesSpinner, uploadsDaysSpinner);
        if (!provider.isQuotaAllowed()) {
            uploadsQuotaCheck.setEnabled(false);
            uploadsBytesSpinner.setEnabled(false);
            uploadsDaysSpinner.setEnabled(false);
        }

        downloadsQuotaCheck = new JCheckBox();
        downloadsBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsBytesLabel = new JLabel();
        downloadsDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsDaysLabel = new JLabel();
        new EnablingController(downloadsQuotaCheck, downloadsBytesSpinner, downloadsDaysSpinner);
        if (!provider.isQuotaAllowed()) {
            downloadsQuotaCheck.setEnabled(false);
            downloadsBytesSpinner.setEnabled(false);
            downloadsDaysSpinner.setEnabled(false);
        }

        transfersQuotaCheck = new JCheckBox();
        transfersBytesSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersBytesLabel = new JLabel();
        transfersDaysSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersDaysLabel = new JLabel();
        new EnablingController(transfersQuotaCheck, transfersBytesSpinner, transfersDaysSpinner);
        if (!provider.isQuotaAllowed()) {
            transfersQuotaCheck.setEnabled(false);
            transfersBytesSpinner.setEnabled(false);
            transfersDaysSpinner.setEnabled(false);
        }

        // Passes the uploads and downloads quota checks as one array and the transfers check as
        // another to BoxController.
        new BoxController(new JCheckBox[]{uploadsQuotaCheck, downloadsQuotaCheck}, new JCheckBox[]{transfersQuotaCheck});

        domainAdminCheck = new JCheckBox();
        manageNonOwnedCheck = new JCheckBox();
        maxOwnedCheck = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        groupAssignmentCheck = new JCheckBox();
        resourceMappingCheck = new JCheckBox();
        restrictDirCheck = new JCheckBox();
        restrictDirField = new JTextField();
        // The browse button fills restrictDirField through a directory chooser. Its text and
        // mnemonic come from two label resources, and the mnemonic is the first character of the
        // second one.
        Action browseAction = new BrowseAction(
                new StringResource(this.context, labels[43]).toString(),
                new StringResource(this.context, labels[44]).toString().charAt(0),
                createFileChooser(),
                restrictDirField
        );
        browseButton = new JButton(browseAction);
        shareQuotasCheck = new JCheckBox();
        phoneAuthAdminCheck = new JCheckBox();

        okButton = new JButton();
        cancelButton = new JButton();
        variablesButton = new JButton();

        // Shows the variable selection dialog. Its result comes back to this class through
        // onCompleted or onCancelled.
        variablePresenter = new VisualVariablePresenter(new VariableDialog());

        // Must run after every field is assigned, because it lays out and labels all controls. The
        // template load after it relies on those controls already existing.
        initDialog();

        loadTemplate(AccountTemplateServiceDescriptor.DEFAULT_TEMPLATE);

        nameField.setText("");
    }

    /**
     * Edit mode: the default template is loaded first by the other constructor, then this template
     * overwrites it, and the name is made read-only so the template keeps its identity.
     */
    public AccountManagerPresenter(EventContext context, String[] ownerNames, Group[] groups, String[] keys,
                                   String[] trustedDirs, AccountTemplate template) throws Throwable {
        this(context, ownerNames, groups, keys, trustedDirs);
        loadTemplate(template);
        nameField.setEditable(false);
    }

    /**
     * Builds a new AccountTemplate from the current control states. Unchecked options become null,
     * or an empty owner string, and are not kept as the values their controls still show.
     */
    public AccountTemplate toTemplate() {
        // The name and the files-tab descriptors go in through the constructor. Every other
        // property is set below.
        AccountTemplate template = new AccountTemplate(nameField.getText(), filesPanel.getFiles());
        template.setUsername(usernameField.getText());
        template.setExpirationDate(expirationCheck.isSelected() ? (Date) expirationSpinner.getValue() : null);
        // When no owner is chosen the owner is an empty string rather than null, unlike the group
        // name and quotas, which use null.
        template.setOwner(ownerCheck.isSelected() ? (String) ownerCombo.getSelectedItem() : "");

        // The item-count test means an empty combo gives a null group name even if the check were
        // selected.
        if (groupCheck.isSelected() && groupCombo.getItemCount() > 0) {
            template.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
        } else {
            template.setGroupName(null);
        }

        template.setBindedKeys(toStringArray(keysList.getSelected()));

        template.setSecured(securedCheck.isSelected());
        template.setEnabled(enabledCheck.isSelected());
        template.setPasswordChangingAllowed(passwordChangeCheck.isSelected());
        template.setEmailFileTransferAllowed(emailTransferCheck.isSelected());
        template.setEmailAddress(emailField.getText());
        template.setUsePhoneAuthentication(phoneAuthCheck.isSelected());
        template.setIgnorePasswordAgingRules(ignoreAgingCheck.isSelected());

        // A phone is stored only when both the code and the number pass StringTools.isValidString.
        // The extension is optional and is copied as typed.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            template.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
        } else {
            template.setPhone(null);
        }

        // Each quota is null when its check is clear. Otherwise createQuota scales the spinners,
        // so 10 MB over 7 days becomes Quota(10485760, 604800000).
        template.setUploadsQuota(
                uploadsQuotaCheck.isSelected()
                        ? createQuota(uploadsBytesSpinner.getLongValue(), uploadsDaysSpinner.getLongValue())
                        : null
        );

        template.setDownloadsQuota(
                downloadsQuotaCheck.isSelected()
                        ? createQuota(downloadsBytesSpinner.getLongValue(), downloadsDaysSpinner.getLongValue())
                        : null
        );

        template.setTransfersQuota(
                transfersQuotaCheck.isSelected()
                        ? createQuota(transfersBytesSpinner.getLongValue(), transfersDaysSpinner.getLongValue())
                        : null
        );

        // Administration settings exist only while domainAdminCheck is selected. Clearing it drops
        // all sub-options, whatever their checks show.
        if (domainAdminCheck.isSelected()) {
            DomainAdministration administration = new DomainAdministration();
            administration.setManageNonOwned(manageNonOwnedCheck.isSelected());
            // The owned-account limit is null when maxOwnedCheck is clear. Otherwise it is the
            // spinner's int value, boxed.
            administration.setMaxOwnedCount(maxOwnedCheck.isSelected() ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(groupAssignmentCheck.isSelected());
            administration.setAllowResourceMapping(resourceMappingCheck.isSelected());
            // The restricted directory is null unless its check is selected, even when the field
            // contains text.
            administration.setRestrictDir(restrictDirCheck.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheck.isSelected());
            administration.setAllowSetPhoneAuth(phoneAuthAdminCheck.isSelected());
            template.setAdministration(administration);
        } else {
            template.setAdministration(null);
        }

        return template;
    }

    /**
     * Copies the template into the controls. The constructors call it twice in edit mode, so any
     * control that is not set in every branch keeps its state from the earlier call.
     */
    public void loadTemplate(AccountTemplate template) {
        nameField.setText(template.getName());

        usernameField.setText(template.getUsername());

        // The owner is shown only if it is a valid string and the combo has items. setSelectedItem
        // uses the name as given.
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheck.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
        } else {
            ownerCheck.setSelected(false);
        }
        // With no expiration date, expirationCheck and the spinner are left as they are and not
        // cleared.
        if (template.getExpirationDate() != null) {
            expirationCheck.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        }

        // findGroup returns the matching Group from the constructor's array. If no group has that
        // name it returns an empty string, which is then passed to setSelectedItem.
        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheck.setSelected(true);
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
        } else {
            groupCheck.setSelected(false);
        }

        String[] keys = template.getBindedKeys();
        // A null key list is treated as an empty selection.
        keysList.setSelected((null != keys) ? keys : new Object[]{});

        enabledCheck.setSelected(template.isEnabled());
        securedCheck.setSelected(template.isSecured());
        passwordChangeCheck.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheck.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheck.setSelected(template.isUsePhoneAuthentication());
        ignoreAgingCheck.setSelected(template.isIgnorePasswordAgingRules());

        emailField.setText(template.getEmailAddress());
        // Each phone field is filled from the phone when one exists, and set to an empty string
        // otherwise.
        phoneCodeField.setText((template.getPhone() != null) ? template.getPhone().getCode() : "");
        phoneNumberField.setText((template.getPhone() != null) ? template.getPhone().getNumber() : "");
        phoneExtensionField.setText((template.getPhone() != null) ? template.getPhone().getExtension() : "");

        // A null resources array shows as an empty files list.
        filesPanel.setFiles((template.getResources() != null) ? template.getResources() : new VirtualFileDescriptor[0]);

        // Quotas are shown in whole MB and whole days by integer division. For example, 1572864
        // bytes and a 129600000 ms period show as 1 MB and 1 day, so saving again drops the
        // remainders. Without a quota the spinners reset to 1000 and 1.
        uploadsQuotaCheck.setSelected(template.getUploadsQuota() != null);
        uploadsBytesSpinner.setLongValue(
                (template.getUploadsQuota() != null) ? template.getUploadsQuota().getBytes() / BYTES_PER_MB : 1000L);
        uploadsDaysSpinner.setLongValue(
                (template.getUploadsQuota() != null) ? template.getUploadsQuota().getResetPeriod() / 86400000L : 1L);
        downloadsQuotaCheck.setSelected(template.getDownloadsQuota() != null);
        downloadsBytesSpinner.setLongValue(
                (template.getDownloadsQuota() != null) ? template.getDownloadsQuota().getBytes() / BYTES_PER_MB : 1000L);
        downloadsDaysSpinner.setLongValue(
                (template.getDownloadsQuota() != null) ? template.getDownloadsQuota().getResetPeriod() / 86400000L : 1L);
        transfersQuotaCheck.setSelected(template.getTransfersQuota() != null);
        transfersBytesSpinner.setLongValue(
                (template.getTransfersQuota() != null) ? template.getTransfersQuota().getBytes() / BYTES_PER_MB : 1000L);
        transfersDaysSpinner.setLongValue(
                (template.getTransfersQuota() != null) ? template.getTransfersQuota().getResetPeriod() / 86400000L : 1L);

        // When administration is null only domainAdminCheck is cleared. The sub-controls keep
        // their previous states, and toTemplate ignores them while that check is clear.
        DomainAdministration administration = template.getAdministration();
        if (administration != null) {
            domainAdminCheck.setSelected(true);
            manageNonOwnedCheck.setSelected(administration.isManageNonOwned());
            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheck.setSelected(true);
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            } else {
                maxOwnedCheck.setSelected(false);
            }
            groupAssignmentCheck.setSelected(administration.isAllowGroupAssignment());
            resourceMappingCheck.setSelected(administration.isAllowResourceMapping());
            if (administration.getRestrictDir() != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
            } else {
                restrictDirCheck.setSelected(false);
            }

            shareQuotasCheck.setSelected(administration.isShareQuotas());
            phoneAuthAdminCheck.setSelected(administration.isAllowSetPhoneAuth());
        } else {
            domainAdminCheck.setSelected(false);
        }
    }

    /**
     * Checks that the name is not empty, and that a group is selected or the files tab has at
     * least one entry. The first check that fails throws VerificationException.
     */
    public boolean validateInput() {
        try {
            ComponentVerifier.notEmpty(nameField, labels[53]);
            ComponentVerifier.isTrue(groupCheck.isSelected() || filesPanel.getFiles().length > 0, groupCheck,
                    labels[51]);
            return true;
        } catch (VerificationException e) {
            // Shows the failure message in a Notification and moves focus to the control named in
            // the exception.
            new Notification(context, labels[52], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public String toString() {
        return new StringResource(context, labels[42]).toString();
    }

    /**
     * Converts the spinner units to the stored units: megabytes times 1048576 gives bytes, and
     * days times 86400000 gives milliseconds. Both use long arithmetic.
     */
    private Quota createQuota(long bytes, long days) {
        return new Quota(bytes * BYTES_PER_MB, days * 24 * 60 * 60 * 1000L);
    }

    /**
     * Limited to directories, and used by the browse action to pick the restricted directory.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, labels[50]).toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }

    private void cancel() {
        dismiss();
    }

    /**
     * Hides the dialog only when validateInput succeeds. On failure the dialog stays open with
     * focus on the failing control.
     */
    private void confirm() {
        if (validateInput()) {
            confirmed = false;
            setVisible(false);
        }
    }

    private void dismiss() {
        confirmed = true;
        setVisible(false);
    }

    /**
     * Opens the variable chooser over this dialog, offering only template variables.
     */
    private void selectVariable() {
        variablePresenter.selectVariable(this, Variables.TEMPLATE_VARIABLES);
    }

    /**
     * Inserts the chosen variable, wrapped by Variables.decorate, into the last tracked text
     * component. If there is none, nothing happens.
     */
    public void onCompleted(final VariablePresenter presenter, final String variable) {
        if (focusedElement != null) {
            focusedElement.insertText(Variables.decorate(variable));
        }
    }

    public void onCancelled(final VariablePresenter presenter) {
    }

    /**
     * Records the other component in the focus change, as reported by okButton's focus listener.
     * Anything that is not a JTextComponent clears the target.
     */
    private void setFocusedElement(FocusEvent e) {
        Component component = e.getOppositeComponent();
        focusedElement = component instanceof JTextComponent ? new JTextComponentElement((JTextComponent) component) : null;
    }

    /**
     * The close button does nothing by default. Closing is left to WindowCloseAdapter. The dialog
     * is modal, takes its fixed size and is centred on the screen.
     */
    private void initDialog() {
        setContentPane(createContentPane());
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseAdapter(this));
        setModal(true);
        setSize(dialogSize);
        setLocationRelativeTo(null);
        // Labels are applied last, after createContentPane has built the tabs. Tab titles
        // themselves are set in createContentPane.
        applyLabels();
    }

    private Container createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        // The header, tabs and button panel go into the BorderLayout at positions given by labels
        // entries.
        panel.add(createHeaderPanel(), labels[66]);
        tabbedPane.addTab(new StringResource(context, labels[64]).toString(), createGeneralTab());
        tabbedPane.addTab(new StringResource(context, labels[65]).toString(), createAccountTab());
        tabbedPane.addTab(new StringResource(context, labels[67]).toString(), filesPanel);
        tabbedPane.addTab(new StringResource(context, labels[63]).toString(), createQuotaTab());
        tabbedPane.addTab(new StringResource(context, labels[61]).toString(), createDomainTab());
        tabbedPane.setBorder(UITools.createDataBorder());
        panel.add(tabbedPane, labels[68]);
        panel.add(createButtonPanel(), labels[62]);
        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(headerLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }

    private JComponent createGeneralTab() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[6], labels[2]));
        panel.add(nameLabel);
        panel.add(nameField, labels[5]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Registers the enabling links for group and expiration here rather than in the constructor,
     * so this must run before loadTemplate changes those checks.
     */
    private JPanel createAccountTab() {
        new EnablingController(groupCheck, groupCombo);
        new EnablingController(expirationCheck, expirationSpinner);
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[6], labels[2]));
        panel.add(usernameLabel);
        panel.add(usernameField, labels[49]);
        panel.add(ownerCheck);
        panel.add(ownerCombo, labels[1]);
        panel.add(groupLabel, labels[48]);
        panel.add(new JScrollPane(keysList), labels[47]);
        panel.add(emailLabel);
        panel.add(emailField, labels[49]);
        panel.add(phoneLabel);
        panel.add(phoneCodeField, labels[3]);
        panel.add(phoneNumberField);
        panel.add(phoneExtensionLabel);
        panel.add(phoneExtensionField, labels[1]);
        panel.add(groupCheck);
        panel.add(groupCombo, labels[1]);
        panel.add(expirationCheck);
        panel.add(expirationSpinner, labels[1]);
        panel.add(enabledCheck, labels[45]);
        panel.add(passwordChangeCheck);
        panel.add(phoneAuthCheck, labels[1]);
        panel.add(securedCheck, labels[46]);
        panel.add(emailTransferCheck, labels[1]);
        panel.add(ignoreAgingCheck, labels[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createQuotaTab() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[0], labels[2]));
        panel.add(uploadsQuotaCheck);
        panel.add(uploadsBytesSpinner, labels[3]);
        panel.add(uploadsBytesLabel);
        panel.add(uploadsDaysSpinner);
        panel.add(uploadsDaysLabel, labels[1]);
        panel.add(downloadsQuotaCheck);
        panel.add(downloadsBytesSpinner, labels[3]);
        panel.add(downloadsBytesLabel);
        panel.add(downloadsDaysSpinner);
        panel.add(downloadsDaysLabel, labels[1]);
        panel.add(transfersQuotaCheck);
        panel.add(transfersBytesSpinner, labels[3]);
        panel.add(transfersBytesLabel);
        panel.add(transfersDaysSpinner);
        panel.add(transfersDaysLabel, labels[1]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createDomainTab() {
        // Nests the enabling links: maxOwned controls its spinner, restrictDir controls its field
        // and browse button, and domainAdmin controls all the administration checks.
        new EnablingController(maxOwnedCheck, maxOwnedSpinner);
        new EnablingController(restrictDirCheck, restrictDirField, browseButton);
        new EnablingController(domainAdminCheck, manageNonOwnedCheck, maxOwnedCheck, groupAssignmentCheck,
                resourceMappingCheck, restrictDirCheck, shareQuotasCheck, phoneAuthAdminCheck);
        // Adds SelectionItemListener to the domain administration check. fillRestrictDirFrom is
        // one of the package-level entry points such a helper can use.
        domainAdminCheck.addItemListener(new SelectionItemListener(this));

        JPanel panel = new JPanel(new MigLayout(labels[4], labels[57], labels[2]));
        panel.add(domainAdminCheck, labels[59]);
        panel.add(manageNonOwnedCheck, labels[59]);
        panel.add(maxOwnedCheck, labels[60]);
        panel.add(maxOwnedSpinner, labels[1]);
        panel.add(groupAssignmentCheck, labels[59]);
        panel.add(resourceMappingCheck, labels[59]);
        panel.add(restrictDirCheck, labels[58]);
        panel.add(restrictDirField, labels[56]);
        panel.add(browseButton, labels[1]);
        panel.add(shareQuotasCheck, labels[59]);
        panel.add(phoneAuthAdminCheck, labels[59]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * OK, cancel and variables each get a small listener object holding this dialog. The listeners
     * reach the private actions through the static forwarders.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new MigLayout(labels[4], labels[54], ""));

        okButton.addActionListener(new OwnerActionListener(this));
        // Only okButton carries the focus listener that records the text component for variable
        // insertion.
        okButton.addFocusListener(new EditorFocusListener(this));
        panel.add(okButton);

        cancelButton.addActionListener(new DelegatingActionListener(this));
        panel.add(cancelButton, labels[55]);

        variablesButton.addActionListener(new DelegatingActionListener2(this));
        panel.add(variablesButton);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private void applyLabels() {
        headerLabel.setText(new StringResource(context, labels[41]).toString());

        nameLabel.setText(new StringResource(context, labels[16]).toString());
        usernameLabel.setText(new StringResource(context, labels[31]).toString());
        ownerCheck.setText(new StringResource(context, labels[10]).toString());
        expirationCheck.setText(new StringResource(context, labels[13]).toString());

        groupCheck.setText(new StringResource(context, labels[19]).toString());
        groupLabel.setText(new StringResource(context, labels[15]).toString());

        enabledCheck.setText(new StringResource(context, labels[11]).toString());
        securedCheck.setText(new StringResource(context, labels[37]).toString());
        passwordChangeCheck.setText(new StringResource(context, labels[9]).toString());
        emailTransferCheck.setText(new StringResource(context, labels[24]).toString());
        phoneAuthCheck.setText(new StringResource(context, labels[29]).toString());
        ignoreAgingCheck.setText(new StringResource(context, labels[8]).toString());

        emailLabel.setText(new StringResource(context, labels[28]).toString());
        phoneLabel.setText(new StringResource(context, labels[39]).toString());
        phoneExtensionLabel.setText(new StringResource(context, labels[18]).toString());

        uploadsQuotaCheck.setText(new StringResource(context, labels[38]).toString());
        uploadsBytesLabel.setText(new StringResource(context, labels[27]).toString());
        uploadsDaysLabel.setText(new StringResource(context, labels[33]).toString());

        downloadsQuotaCheck.setText(new StringResource(context, labels[22]).toString());
        downloadsBytesLabel.setText(new StringResource(context, labels[27]).toString());
        downloadsDaysLabel.setText(new StringResource(context, labels[33]).toString());

        transfersQuotaCheck.setText(new StringResource(context, labels[20]).toString());
        transfersBytesLabel.setText(new StringResource(context, labels[27]).toString());
        transfersDaysLabel.setText(new StringResource(context, labels[33]).toString());

        domainAdminCheck.setText(new StringResource(context, labels[21]).toString());
        manageNonOwnedCheck.setText(new StringResource(context, labels[23]).toString());
        maxOwnedCheck.setText(new StringResource(context, labels[36]).toString());
        groupAssignmentCheck.setText(new StringResource(context, labels[34]).toString());
        resourceMappingCheck.setText(new StringResource(context, labels[32]).toString());
        restrictDirCheck.setText(new StringResource(context, labels[30]).toString());
        shareQuotasCheck.setText(new StringResource(context, labels[40]).toString());
        phoneAuthAdminCheck.setText(new StringResource(context, labels[17]).toString());

        okButton.setText(new StringResource(context, labels[26]).toString());
        // Mnemonics are the first character of their resource string, so a resource that resolves
        // to an empty string would throw StringIndexOutOfBoundsException here.
        okButton.setMnemonic(new StringResource(context, labels[7]).toString().charAt(0));
        cancelButton.setText(new StringResource(context, labels[35]).toString());
        cancelButton.setMnemonic(new StringResource(context, labels[14]).toString().charAt(0));
        variablesButton.setText(new StringResource(context, labels[12]).toString());
        variablesButton.setMnemonic(new StringResource(context, labels[25]).toString().charAt(0));

        UITools.makeSameWidth(cancelButton, variablesButton);
    }

    /**
     * Fills the restricted directory only while the field is empty, so text the user already typed
     * is never overwritten. If no local resource exists nothing changes.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String realPath = findLocalRealPath();
            if (realPath != null) {
                restrictDirCheck.setSelected(true);
                restrictDirField.setText(realPath);
            }
        }
    }

    /**
     * Picks the first local file descriptor in the files panel, unless a local descriptor's path
     * equals the virtual separator, which wins at once. For example, with [local "/data", local
     * separator] the second one's real path is returned. Returns null when there are no local
     * descriptors.
     */
    private String findLocalRealPath() {
        List<VirtualFileDescriptor> files = Arrays.asList(filesPanel.getFiles());

        VirtualLocalFileDescriptor local = null;
        for (VirtualFileDescriptor file : files) {
            if (!(file instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            if (local == null) {
                local = (VirtualLocalFileDescriptor) file;
            }
            if (VirtualPathUtils.separator().equals(file.getPath())) {
                local = (VirtualLocalFileDescriptor) file;
                break;
            }
        }

        return (local != null) ? local.getRealPath() : null;
    }

    /**
     * Linear search by exact name. Returns an empty string when no group has that name.
     */
    private Object findGroup(String name, Group[] groups) {
        for (Group group : groups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return "";
    }

    /**
     * Casts each element to String, so any non-String item would throw ClassCastException. A
     * zero-length input gives a zero-length array.
     */
    private String[] toStringArray(Object[] objects) {
        String[] result = new String[objects.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) objects[i];
        }
        return result;
    }

    /**
     * Package-level entry points that let the helper listener classes call this dialog's private
     * methods.
     */
    static void cancelFrom(AccountManagerPresenter dialog) {
        dialog.cancel();
    }

    static void fillRestrictDirFrom(AccountManagerPresenter dialog) {
        dialog.fillRestrictDir();
    }

    static void selectVariableFrom(AccountManagerPresenter dialog) {
        dialog.selectVariable();
    }

    static void trackFocus(AccountManagerPresenter dialog, FocusEvent e) {
        dialog.setFocusedElement(e);
    }

    static void confirmFrom(AccountManagerPresenter dialog) {
        dialog.confirm();
    }

    static void dismissFrom(AccountManagerPresenter dialog) {
        dialog.dismiss();
    }

    /**
     * Returns the characters of the input. Only a single-character input is changed, by XOR with
     * 34. Longer and empty inputs come back unchanged.
     */
    private static char[] scrambleChars(String job) {
        char[] work = job.toCharArray();
        if (work.length == 1) {
            work[0] ^= 34;
        }
        return work;
    }

    // XORs each character with a five-value rotating key
    private static String unscrambleChars(char[] work) {
        for (int i = 0; i < work.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 34;
                    break;
            }
            work[i] = (char) (work[i] ^ key);
        }
        // Interned, so equal results share one String instance.
        return new String(work).intern();
    }
}
