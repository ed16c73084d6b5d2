/*
 * Builds a tabbed Swing form that collects everything needed to create an account: identity and
 * contact details, resource mappings, transfer quotas and domain administration rights. The
 * constructor creates every control, lays them out through buildTabs, then picks a starting
 * template and copies its values into the controls with applyTemplate. Choosing another template
 * in the combo later routes through applySelectedTemplate, which performs the same copy.
 * createAccount reads the controls back into a new Account, turning megabyte and day spinner
 * values into bytes and milliseconds through createQuota, while isCorrect separately checks the
 * full name and password confirmation. Label texts and layout constraints all come from the static
 * string table s, filled once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Account;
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
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * All fields are final and assigned once in the constructor; no Account object is held, so each
 * value lives only in its control until createAccount reads it.
 */
final class AccountEditPanel2 extends AccountPanel {

    /**
     * Table of 66 strings filled in the static block. Entries serve as StringResource keys, as
     * MigLayout constraints and as the BorderLayout position of the tabs, and index 65 is the
     * template name findTemplate prefers.
     */
    private static final String[] s;
    /**
     * 1024 * 1024. createQuota multiplies spinner megabytes by it and applyTemplate divides quota
     * bytes by it, so 10 becomes 10485760 bytes and back to 10.
     */
    private static final int BYTES_PER_MB = 1048576;
    /**
     * Pattern handed to the DateEditor of the expiration spinner; it affects only how the date is
     * shown and typed, not the Date value read in createAccount.
     */
    private static final String expiryDateFormat;

    /**
     * Kept so applyTemplate can turn a template's group name back into the matching Group object
     * through findGroup; the group combo is built from the same array.
     */
    private final Group[] groups;

    private final JLabel templateLabel;
    /**
     * Its item listener passes the chosen template on to applySelectedTemplate, so selecting a
     * template overwrites most of the form.
     */
    private final JComboBox templateCombo;

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel fullNameLabel;
    private final JTextField fullNameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JCheckBox ownerCheckBox;
    private final JComboBox ownerCombo;
    private final JCheckBox expirationCheckBox;
    private final JSpinner expirationSpinner;
    private final JCheckBox groupCheckBox;
    private final JComboBox groupCombo;
    private final JLabel keysLabel;
    private final SelectableList keysList;
    private final JCheckBox enabledCheckBox;
    private final JCheckBox securedCheckBox;
    private final JCheckBox passwordChangeCheckBox;
    private final JCheckBox emailTransferCheckBox;
    private final JCheckBox phoneAuthCheckBox;
    private final JCheckBox ignoreAgingCheckBox;
    private final JLabel emailLabel;
    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;
    private final JLabel phoneExtensionLabel;
    private final JTextField phoneExtensionField;
    /**
     * Holds the account's resource mappings. applyTemplate fills it, createAccount reads it, and
     * findDefaultLocalPath scans it for a directory to suggest.
     */
    private final VirtualFilesPanel filesPanel;

    /**
     * Each quota uses three controls: a check box that decides whether a Quota is created at all,
     * an amount spinner in megabytes and a reset period spinner in days.
     */
    private final JCheckBox uploadsQuotaCheckBox;
    private final IntegerSpinner uploadsQuotaSpinner;
    private final JLabel uploadsQuotaLabel;
    private final IntegerSpinner uploadsPeriodSpinner;
    private final JLabel uploadsPeriodLabel;
    private final JCheckBox downloadsQuotaCheckBox;
    private final IntegerSpinner downloadsQuotaSpinner;
    private final JLabel downloadsQuotaLabel;
    private final IntegerSpinner downloadsPeriodSpinner;
    private final JLabel downloadsPeriodLabel;
    private final JCheckBox transfersQuotaCheckBox;
    private final IntegerSpinner transfersQuotaSpinner;
    private final JLabel transfersQuotaLabel;
    private final IntegerSpinner transfersPeriodSpinner;
    private final JLabel transfersPeriodLabel;

    private final JLabel domainLabel;
    private final LabelField domainNameField;
    private final JLabel manageNonOwnedLabel;
    private final LabelField maxOwnedLabel;
    private final JLabel restrictDirLabel;
    private final LabelField restrictDirDisplayField;

    /**
     * Only when this box is ticked does createAccount build a DomainAdministration; all domain
     * sub-options are read under that condition.
     */
    private final JCheckBox domainCheckBox;
    private final JCheckBox manageNonOwnedCheckBox;
    private final JCheckBox maxOwnedCheckBox;
    private final IntegerSpinner maxOwnedSpinner;
    private final JCheckBox allowGroupAssignmentCheckBox;
    private final JCheckBox allowResourceMappingCheckBox;
    private final JCheckBox restrictDirCheckBox;
    private final JTextField restrictDirField;
    private final JCheckBox shareQuotasCheckBox;
    private final JCheckBox allowSetPhoneAuthCheckBox;
    private final JButton browseButton;

    private final JTabbedPane tabbedPane;

    /**
     * Every array must be non-null because their lengths are read, and templates must hold at
     * least one entry, since findTemplate falls back to templates[0] and applyTemplate
     * dereferences the result.
     */
    public AccountEditPanel2(EventContext context, String owners[], Group groups[], String availableKeys[], String resources[], AccountTemplate templates[])
            throws Throwable {
        super(context, new JPanel());
        this.groups = groups;
        templateLabel = new JLabel();
        templateCombo = new JComboBox(templates);
        // The listener is attached before the initial setSelectedItem call, so that call fires it
        // whenever it actually changes the selection.
        templateCombo.addItemListener(new TemplateSelectionListener(this));
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        fullNameLabel = new JLabel();
        fullNameField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        confirmPasswordField = new JPasswordField();
        ownerCheckBox = new JCheckBox();
        ownerCombo = new JComboBox(owners);
        new EnablingController(ownerCheckBox, ownerCombo);
        // With no owners the owner option is forced off and both controls disabled; applyTemplate
        // also checks the item count, so a template owner cannot tick the box in this case.
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerCombo.setEnabled(false);
        }
        expirationCheckBox = new JCheckBox();
        // Starts at the current moment with no lower or upper bound and steps by whole days when
        // the arrows are used.
        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        expirationSpinner.setEditor(new javax.swing.JSpinner.DateEditor(expirationSpinner, expiryDateFormat));
        groupCheckBox = new JCheckBox();
        groupCombo = new JComboBox(groups);
        // Same rule as for owners: an empty group list disables the option, and createAccount and
        // applyTemplate both check the item count as well.
        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupCombo.setEnabled(false);
        }
        keysLabel = new JLabel();
        keysList = new SelectableList(availableKeys, false);
        new SelectableListListener(keysList);
        enabledCheckBox = new JCheckBox();
        securedCheckBox = new JCheckBox();

        passwordChangeCheckBox = new JCheckBox();
        emailTransferCheckBox = new JCheckBox();
        phoneAuthCheckBox = new JCheckBox();
        ignoreAgingCheckBox = new JCheckBox();
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        // The integers are preferred widths in columns for the code, number and extension fields,
        // not limits on input length.
        phoneCodeField = new JTextField(4);
        phoneNumberField = new JTextField(11);
        phoneExtensionLabel = new JLabel();
        phoneExtensionField = new JTextField(7);

        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(resources, com.elrorio.inet.mft.subsystems.Variables.PATH_VARIABLES));

        tabbedPane = new JTabbedPane();

        // When quotas are not allowed, all three quota rows are disabled. Disabling blocks only
        // user edits; applyTemplate still calls setSelected on these boxes, and createAccount
        // reads isSelected without checking isQuotaAllowed.
        NetworkInfoProvider networkInfo = NetworkInfoProvider.getInstance(context);
        uploadsQuotaCheckBox = new JCheckBox();
        uploadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        uploadsQuotaLabel = new JLabel();
        uploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        uploadsPeriodLabel = new JLabel();
        new EnablingController(uploadsQuotaCheckBox, uploadsQuotaSpinner, uploadsPeriodSpinner);
        if (!networkInfo.isQuotaAllowed()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsPeriodSpinner.setEnabled(false);
        }
        downloadsQuotaCheckBox = new JCheckBox();
        downloadsQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        downloadsQuotaLabel = new JLabel();
        downloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        downloadsPeriodLabel = new JLabel();
        new EnablingController(downloadsQuotaCheckBox, downloadsQuotaSpinner, downloadsPeriodSpinner);
        if (!networkInfo.isQuotaAllowed()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsPeriodSpinner.setEnabled(false);
        }
        transfersQuotaCheckBox = new JCheckBox();
        transfersQuotaSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        transfersQuotaLabel = new JLabel();
        transfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        transfersPeriodLabel = new JLabel();
        new EnablingController(transfersQuotaCheckBox, transfersQuotaSpinner, transfersPeriodSpinner);
        if (!networkInfo.isQuotaAllowed()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersPeriodSpinner.setEnabled(false);
        }
        new BoxController(
                (new JCheckBox[]{
                        uploadsQuotaCheckBox, downloadsQuotaCheckBox
                }), (new JCheckBox[]{
                        transfersQuotaCheckBox
                }));
        // The same looked-up text is given to the three LabelField instances below.
        String templateKeyword = (new StringResource(context, s[59])).toString();

        domainLabel = new JLabel();
        domainNameField = new LabelField(templateKeyword);
        manageNonOwnedLabel = new JLabel();
        maxOwnedLabel = new LabelField(templateKeyword);
        restrictDirLabel = new JLabel();
        restrictDirDisplayField = new LabelField(templateKeyword);

        domainCheckBox = new JCheckBox();
        manageNonOwnedCheckBox = new JCheckBox();
        maxOwnedCheckBox = new JCheckBox();
        maxOwnedSpinner = new IntegerSpinner(1L, 1000L, 1L);
        allowGroupAssignmentCheckBox = new JCheckBox();
        allowResourceMappingCheckBox = new JCheckBox();
        restrictDirCheckBox = new JCheckBox();
        restrictDirField = new JTextField();
        // The mnemonic is the first character of the looked-up text, so an empty resource text
        // would throw at charAt(0). createFileChooser can run here because it uses only context,
        // which super has already set.
        browseButton = new JButton(
                new BrowseAction(
                        (new StringResource(context, s[61])).toString(),
                        (new StringResource(context, s[60])).toString().charAt(0),
                        createFileChooser(),
                        restrictDirField));
        
        shareQuotasCheckBox = new JCheckBox();
        allowSetPhoneAuthCheckBox = new JCheckBox();
        // Must come after every control is assigned, because buildTabs adds them to panels and
        // applyLabels sets their text; called earlier it would meet null fields.
        buildTabs();
        
        // setSelectedItem fires no item event when the chosen template is already the combo's
        // selected first entry, so applyTemplate is still called directly to fill the form in
        // every case.
        AccountTemplate template = findTemplate(templates);
        templateCombo.setSelectedItem(template);
        applyTemplate(template);
    }

    /**
     * Builds a fresh Account on each call from the current control state. The expiration date is
     * null when its box is unticked, and the password is passed as the char array from the
     * password field.
     */
    public Account createAccount() {
        Account account = new Account(
                usernameField.getText(),
                fullNameField.getText(),
                passwordField.getPassword(),
                filesPanel.getFiles(),
                (expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null));
        Group group;
        // An unticked owner becomes an empty string, while an unticked group becomes null below;
        // the two empty cases are stored differently.
        account.setOwner(ownerCheckBox.isSelected() ? (String) ownerCombo.getSelectedItem() : "");
        // The item-count check keeps the cast from running on an empty combo, where
        // getSelectedItem would return null.
        if (groupCheckBox.isSelected() && groupCombo.getItemCount() > 0) {
            group = ((Group) groupCombo.getSelectedItem());
            account.setGroupName(group.getName());
        } else {
            account.setGroupName(null);
        }
        // toStringArray casts every selected entry to String, so the keys list must hold only
        // String items.
        account.setBindedKeys(toStringArray(keysList.getSelected()));
        account.setSecured(securedCheckBox.isSelected());
        account.setEnabled(enabledCheckBox.isSelected());
        account.setPasswordChangingAllowed(passwordChangeCheckBox.isSelected());
        account.setEmailFileTransferAllowed(emailTransferCheckBox.isSelected());
        account.setEmailAddress(emailField.getText());
        account.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        account.setIgnorePasswordAgingRules(ignoreAgingCheckBox.isSelected());
        // A Phone is stored only when both code and number pass isValidString; the extension is
        // optional and is passed as typed, even when empty.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            account.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
        } else {
            account.setPhone(null);
        }
        // Example: a ticked uploads box with 500 MB over 7 days gives Quota(524288000, 604800000).
        // An unticked box stores null, whatever the spinners show.
        account.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? createQuota(uploadsQuotaSpinner.getLongValue(), uploadsPeriodSpinner.getLongValue()) : null);
        account.setDownloadsQuota((downloadsQuotaCheckBox.isSelected() ? createQuota(downloadsQuotaSpinner.getLongValue(), downloadsPeriodSpinner.getLongValue()) : null));
        account.setTransfersQuota((transfersQuotaCheckBox.isSelected() ? createQuota(transfersQuotaSpinner.getLongValue(), transfersPeriodSpinner.getLongValue()) : null));
        // When the box is unticked, setAdministration is never called, and the sub-options are
        // ignored even if they are ticked.
        if (domainCheckBox.isSelected()) {
            DomainAdministration domainAdministration = new DomainAdministration();
            domainAdministration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // null means no limit on the owned count; otherwise the spinner value is boxed.
            domainAdministration.setMaxOwnedCount((maxOwnedCheckBox.isSelected() ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null));
            domainAdministration.setAllowGroupAssignment(allowGroupAssignmentCheckBox.isSelected());
            domainAdministration.setAllowResourceMapping(allowResourceMappingCheckBox.isSelected());
            // The directory text is taken as typed; nothing here checks that it exists or is
            // non-empty.
            domainAdministration.setRestrictDir((restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null));
            domainAdministration.setShareQuotas(shareQuotasCheckBox.isSelected());
            domainAdministration.setAllowSetPhoneAuth(allowSetPhoneAuthCheckBox.isSelected());
            account.setAdministration(domainAdministration);
        }
        return account;
    }

    /**
     * JPasswordField returns a new char array on each call, so the caller may clear it after use
     * without affecting the field.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks run in order and stop at the first failure: full name first, then the password match.
     * Two empty password fields compare equal and pass. On failure, a notification shows the
     * verifier's message and focus moves to the offending component.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(fullNameField, s[62]);
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()), passwordField, s[63]);
            return true;
        } catch (VerificationException e) {
            (new Notification(context, s[64], e.getMessage())).show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * The localized panel title; applyLabels passes it to the header as well.
     */
    public String toString() {
        return (new StringResource(context, s[51])).toString();
    }

    /**
     * Arithmetic is in long: the largest spinner amount, 1000000 MB, gives 1048576000000 bytes,
     * which would overflow an int. Days become milliseconds, so 2 days gives 172800000.
     */
    private Quota createQuota(long megabytes, long days) {
        return new Quota((megabytes * BYTES_PER_MB), (days * 24L * 3600L * 1000L));
    }

    /**
     * Matches names case-insensitively against s[65] and returns the first hit; with no hit it
     * falls back to the first template. An empty array throws ArrayIndexOutOfBoundsException, and
     * a template with a null name throws NullPointerException.
     */
    private AccountTemplate findTemplate(AccountTemplate templates[]) {
        AccountTemplate aaccounttemplate[] = templates;
        int i = aaccounttemplate.length;
        for (int j = 0; j < i; j++) {
            AccountTemplate template = aaccounttemplate[j];
            if (template.getName().equalsIgnoreCase(s[65])) {
                return template;
            }
        }
        return templates[0];
    }

    /**
     * Overwrites the form from the template, except for the full name and both password fields,
     * which are never touched, so switching templates keeps what the user typed there.
     */
    private void applyTemplate(AccountTemplate template) {
        usernameField.setText(template.getUsername());
        if (StringTools.isValidString(template.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerCombo.setSelectedItem(template.getOwner());
        } else {
            ownerCheckBox.setSelected(false);
        }
        if (template.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(template.getExpirationDate());
        } else {
            expirationCheckBox.setSelected(false);
        }
        if (template.getGroupName() != null && groupCombo.getItemCount() > 0) {
            groupCheckBox.setSelected(true);
            // When no group matches, findGroup returns an empty string; a non-editable JComboBox
            // rejects an item that is not in its list, so the previously selected group stays
            // selected.
            groupCombo.setSelectedItem(findGroup(template.getGroupName(), groups));
        } else {
            groupCheckBox.setSelected(false);
        }
        // A template without keys clears the selection instead of passing null to the list.
        Object keys[] = template.getBindedKeys() == null ? new Object[0] : ((Object[]) (template.getBindedKeys()));
        keysList.setSelected(keys);
        enabledCheckBox.setSelected(template.isEnabled());
        securedCheckBox.setSelected(template.isSecured());
        passwordChangeCheckBox.setSelected(template.getPasswordChangingAllowed());
        emailTransferCheckBox.setSelected(template.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(template.isUsePhoneAuthentication());
        ignoreAgingCheckBox.setSelected(template.isIgnorePasswordAgingRules());
        emailField.setText(template.getEmailAddress());
        // All three phone fields are cleared when the template has no phone, so createAccount will
        // then store no phone.
        phoneCodeField.setText((template.getPhone() != null) ? template.getPhone().getCode() : "");
        phoneNumberField.setText((template.getPhone() != null) ? template.getPhone().getNumber() : "");
        phoneExtensionField.setText((template.getPhone() != null) ? template.getPhone().getExtension() : "");
        filesPanel.setFiles(template.getResources());
        uploadsQuotaCheckBox.setSelected(template.getUploadsQuota() != null);
        // Values are converted back with integer division, so fractions are truncated: 1.5 MB
        // shows as 1, and a 36-hour period shows as 1 day. Without a quota, the spinners are reset
        // to 1000 MB and 1 day, which is where they start if the user ticks the box.
        uploadsQuotaSpinner.setLongValue((template.getUploadsQuota() != null) ? template.getUploadsQuota().getBytes() / BYTES_PER_MB : 1000L);
        uploadsPeriodSpinner.setLongValue((template.getUploadsQuota() != null) ? template.getUploadsQuota().getResetPeriod() / 86400000L : 1L);
        downloadsQuotaCheckBox.setSelected(template.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue((template.getDownloadsQuota() != null) ? template.getDownloadsQuota().getBytes() / BYTES_PER_MB : 1000L);
        downloadsPeriodSpinner.setLongValue((template.getDownloadsQuota() != null) ? template.getDownloadsQuota().getResetPeriod() / 86400000L : 1L);
        transfersQuotaCheckBox.setSelected(template.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue((template.getTransfersQuota() != null) ? template.getTransfersQuota().getBytes() / BYTES_PER_MB : 1000L);
        transfersPeriodSpinner.setLongValue((template.getTransfersQuota() != null) ? template.getTransfersQuota().getResetPeriod() / 86400000L : 1L);
        // Ticking or unticking domainCheckBox here fires its item listener, because the
        // constructor's buildTabs registered that listener before the first applyTemplate call.
        DomainAdministration domainAdministration = template.getAdministration();
        // Without administration settings only the main box is cleared; the sub-controls keep the
        // values of any earlier template. The same holds for the max-owned spinner and the
        // directory text when their values are null.
        if (domainAdministration != null) {
            domainCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(domainAdministration.isManageNonOwned());
            if (domainAdministration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                maxOwnedSpinner.setIntValue((domainAdministration.getMaxOwnedCount()).intValue());
            } else {
                maxOwnedCheckBox.setSelected(false);
            }
            allowGroupAssignmentCheckBox.setSelected(domainAdministration.isAllowGroupAssignment());
            allowResourceMappingCheckBox.setSelected(domainAdministration.isAllowResourceMapping());
            if (domainAdministration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(domainAdministration.getRestrictDir());
            } else {
                restrictDirCheckBox.setSelected(false);
            }
            shareQuotasCheckBox.setSelected(domainAdministration.isShareQuotas());
            allowSetPhoneAuthCheckBox.setSelected(domainAdministration.isAllowSetPhoneAuth());
        } else {
            domainCheckBox.setSelected(false);
        }
    }

    /**
     * Resolves every visible text through StringResource with the panel's context. The three
     * amount labels share one key, and the three period labels share another.
     */
    private void applyLabels() {
        templateLabel.setText((new StringResource(context, s[16])).toString());
        usernameLabel.setText((new StringResource(context, s[24])).toString());
        fullNameLabel.setText((new StringResource(context, s[28])).toString());
        passwordLabel.setText((new StringResource(context, s[8])).toString());
        confirmPasswordLabel.setText((new StringResource(context, s[26])).toString());
        ownerCheckBox.setText((new StringResource(context, s[4])).toString());
        expirationCheckBox.setText((new StringResource(context, s[12])).toString());
        groupCheckBox.setText((new StringResource(context, s[9])).toString());
        keysLabel.setText((new StringResource(context, s[32])).toString());
        enabledCheckBox.setText((new StringResource(context, s[31])).toString());
        securedCheckBox.setText((new StringResource(context, s[19])).toString());
        passwordChangeCheckBox.setText((new StringResource(context, s[29])).toString());
        emailTransferCheckBox.setText((new StringResource(context, s[18])).toString());
        phoneAuthCheckBox.setText((new StringResource(context, s[33])).toString());
        ignoreAgingCheckBox.setText((new StringResource(context, s[21])).toString());
        emailLabel.setText((new StringResource(context, s[1])).toString());
        phoneLabel.setText((new StringResource(context, s[34])).toString());
        phoneExtensionLabel.setText((new StringResource(context, s[30])).toString());
        uploadsQuotaCheckBox.setText((new StringResource(context, s[14])).toString());
        uploadsQuotaLabel.setText((new StringResource(context, s[15])).toString());
        uploadsPeriodLabel.setText((new StringResource(context, s[11])).toString());
        downloadsQuotaCheckBox.setText((new StringResource(context, s[20])).toString());
        downloadsQuotaLabel.setText((new StringResource(context, s[15])).toString());
        downloadsPeriodLabel.setText((new StringResource(context, s[11])).toString());
        transfersQuotaCheckBox.setText((new StringResource(context, s[22])).toString());
        transfersQuotaLabel.setText((new StringResource(context, s[15])).toString());
        transfersPeriodLabel.setText((new StringResource(context, s[11])).toString());
        domainLabel.setText((new StringResource(context, s[23])).toString());
        manageNonOwnedLabel.setText((new StringResource(context, s[13])).toString());
        restrictDirLabel.setText((new StringResource(context, s[35])).toString());
        domainCheckBox.setText((new StringResource(context, s[5])).toString());
        manageNonOwnedCheckBox.setText((new StringResource(context, s[17])).toString());
        maxOwnedCheckBox.setText((new StringResource(context, s[2])).toString());
        allowGroupAssignmentCheckBox.setText((new StringResource(context, s[7])).toString());

        allowResourceMappingCheckBox.setText((new StringResource(context, s[6])).toString());
        restrictDirCheckBox.setText((new StringResource(context, s[27])).toString());
        shareQuotasCheckBox.setText((new StringResource(context, s[10])).toString());
        allowSetPhoneAuthCheckBox.setText((new StringResource(context, s[25])).toString());
        // The header receives the panel title from toString together with a second looked-up text.
        header.setText(toString(), (new StringResource(context, s[3])).toString());
    }

    /**
     * Mode 1 is JFileChooser.DIRECTORIES_ONLY, so the browse button lets the user pick only a
     * directory for the restricted directory field.
     */
    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle((new StringResource(context, s[0])).toString());
        chooser.setFileSelectionMode(1);
        return chooser;
    }

    /**
     * Tab order is account, resources, quotas and domain administration. applyLabels runs last,
     * after every control is placed.
     */
    private void buildTabs() {
        content.setLayout(new BorderLayout());
        tabbedPane.addTab((new StringResource(context, s[46])).toString(), buildAccountPanel());
        tabbedPane.addTab((new StringResource(context, s[45])).toString(), filesPanel);
        tabbedPane.addTab((new StringResource(context, s[44])).toString(), buildQuotaPanel());
        tabbedPane.addTab((new StringResource(context, s[48])).toString(), buildDomainPanel());
        content.add(tabbedPane, s[47]);
        applyLabels();
    }

    /**
     * The group and expiration enabling controllers are created here rather than in the
     * constructor, so this method must run only once per panel. The form sits in a JScrollPane
     * inside a bordered panel so a long form can scroll.
     */
    private JPanel buildAccountPanel() {
        new EnablingController(groupCheckBox, groupCombo);
        new EnablingController(expirationCheckBox, expirationSpinner);
        JPanel panel = new JPanel(new MigLayout(s[43], s[53], s[40]));
        panel.add(templateLabel);
        panel.add(templateCombo, s[36]);
        panel.add(usernameLabel);
        panel.add(usernameField, s[56]);
        panel.add(fullNameLabel);
        panel.add(fullNameField, s[56]);
        panel.add(passwordLabel);
        panel.add(passwordField, s[58]);
        panel.add(confirmPasswordLabel);
        panel.add(confirmPasswordField, s[58]);
        panel.add(ownerCheckBox);
        panel.add(ownerCombo, s[36]);
        panel.add(keysLabel, s[52]);
        panel.add(new JScrollPane(keysList), s[54]);
        panel.add(emailLabel);
        panel.add(emailField, s[56]);
        panel.add(phoneLabel);
        panel.add(phoneCodeField, s[49]);
        panel.add(phoneNumberField);
        panel.add(phoneExtensionLabel);
        panel.add(phoneExtensionField, s[36]);
        panel.add(groupCheckBox);
        panel.add(groupCombo, s[36]);
        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, s[36]);
        panel.add(enabledCheckBox, s[57]);
        panel.add(passwordChangeCheckBox);
        panel.add(phoneAuthCheckBox, s[36]);
        panel.add(securedCheckBox, s[55]);
        panel.add(emailTransferCheckBox, s[36]);
        panel.add(ignoreAgingCheckBox, s[36]);
        panel.setBorder(UITools.createRecommendedBorder());
        JPanel innerPanel = new JPanel(new BorderLayout(0, 0));
        innerPanel.add(new JScrollPane(panel), s[47]);
        innerPanel.setBorder(UITools.createRecommendedBorder());
        return innerPanel;
    }

    /**
     * Each row holds a check box, amount spinner, unit label, period spinner and period label; the
     * final label takes no constraint because it ends the last row.
     */
    private JPanel buildQuotaPanel() {
        JPanel panel = new JPanel(new MigLayout(s[43], s[50], s[40]));
        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsQuotaSpinner, s[49]);
        panel.add(uploadsQuotaLabel);
        panel.add(uploadsPeriodSpinner);
        panel.add(uploadsPeriodLabel, s[36]);
        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsQuotaSpinner, s[49]);
        panel.add(downloadsQuotaLabel);
        panel.add(downloadsPeriodSpinner);
        panel.add(downloadsPeriodLabel, s[36]);
        panel.add(transfersQuotaCheckBox);
        panel.add(transfersQuotaSpinner, s[49]);
        panel.add(transfersQuotaLabel);
        panel.add(transfersPeriodSpinner);
        panel.add(transfersPeriodLabel);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Three enabling controllers are created: max-owned for its spinner, restricted directory for
     * its field and browse button, and the domain box for all other domain options. The item
     * listener on the domain box is added here, before the constructor applies the first template.
     */
    private JPanel buildDomainPanel() {
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        new EnablingController(
                domainCheckBox,
                manageNonOwnedCheckBox,
                maxOwnedCheckBox,
                allowGroupAssignmentCheckBox,
                allowResourceMappingCheckBox,
                restrictDirCheckBox,
                shareQuotasCheckBox,
                allowSetPhoneAuthCheckBox);
        domainCheckBox.addItemListener(new DomainAdminItemListener(this));
        JPanel panel = new JPanel(new MigLayout(s[43], s[42], s[40]));
        panel.add(domainCheckBox, s[41]);
        panel.add(manageNonOwnedCheckBox, s[41]);
        panel.add(maxOwnedCheckBox, s[39]);
        panel.add(maxOwnedSpinner, s[36]);
        panel.add(allowGroupAssignmentCheckBox, s[41]);
        panel.add(allowResourceMappingCheckBox, s[41]);
        panel.add(restrictDirCheckBox, s[38]);
        panel.add(restrictDirField, s[37]);
        panel.add(browseButton, s[36]);

        panel.add(shareQuotasCheckBox, s[41]);
        panel.add(allowSetPhoneAuthCheckBox, s[41]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Uses case-sensitive equals, unlike the case-insensitive template lookup. The Object return
     * type allows the empty-string result when no group has the given name.
     */
    private Object findGroup(String name, Group groups[]) {
        Group agroup[] = groups;
        int i = agroup.length;
        for (int j = 0; j < i; j++) {
            Group group = agroup[j];
            if (group.getName().equals(name)) {
                return group;
            }
        }

        return "";
    }

    /**
     * Copies element by element with a cast, so a non-String entry throws ClassCastException. An
     * empty input gives an empty array.
     */
    private String[] toStringArray(Object array[]) {
        String result[] = new String[array.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) array[i];
        }

        return result;
    }

    /**
     * Only fills an empty directory field, so a path typed by the user or set from a template is
     * never replaced. When no local resource exists, both the field and its check box are left as
     * they are.
     */
    private void fillRestrictDir() {
        if (restrictDirField.getText().length() == 0) {
            String path = findDefaultLocalPath();
            if (path != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(path);
            }
        }
    }

    // Prefers the local resource mapped at the root path, otherwise the first local resource.
    private String findDefaultLocalPath() {
        VirtualFileDescriptor files[] = filesPanel.getFiles();
        VirtualLocalFileDescriptor result = null;
        VirtualFileDescriptor virtualFileDescriptor[] = files;
        int i = virtualFileDescriptor.length;
        for (int j = 0; j < i; j++) {
            // Non-local descriptors are skipped even when mapped at the root path.
            VirtualFileDescriptor descriptor = virtualFileDescriptor[j];
            if (!(descriptor instanceof VirtualLocalFileDescriptor)) {
                continue;
            }
            // The first local descriptor is kept as a fallback in case no local resource sits at
            // the root.
            if (result == null) {
                result = (VirtualLocalFileDescriptor) descriptor;
            }
            // A local mapping at the root path wins and ends the scan. Example: local mappings at
            // /docs and then / give the real path of the second one.
            if (VirtualPathUtils.separator().equals(descriptor.getPath())) {
                result = (VirtualLocalFileDescriptor) descriptor;
                break;
            }
        }

        return result == null ? null : result.getRealPath();
    }

    // Called by the template selection listener.
    static void applySelectedTemplate(AccountEditPanel2 panel, AccountTemplate template) {
        panel.applyTemplate(template);
    }

    // Called by the domain administration item listener.
    static void fillRestrictDirIfEmpty(AccountEditPanel2 panel) {
        panel.fillRestrictDir();
    }

    static {
        // 66 slots match the highest index read elsewhere, 65. Each entry passes through z(String)
        // and then z(char[]) exactly once, at class load, so later reads are plain array lookups.
        String as[] = new String[66];
        expiryDateFormat = z(z(""));
        as[0] = z(z(""));
        as[1] = z(z(""));
        as[2] = z(z(""));
        as[3] = z(z(""));
        as[4] = z(z(""));
        as[5] = z(z(""));
        as[6] = z(z(""));
        as[7] = z(z(""));
        as[8] = z(z(""));
        as[9] = z(z(""));
        as[10] = z(z(""));
        as[11] = z(z(""));
        as[12] = z(z(""));
        as[13] = z(z(""));
        as[14] = z(z(""));
        as[15] = z(z(""));
        as[16] = z(z(""));
        as[17] = z(z(""));
        as[18] = z(z(""));
        as[19] = z(z(""));
        as[20] = z(z(""));
        as[21] = z(z(""));
        as[22] = z(z(""));
        as[23] = z(z(""));
        as[24] = z(z(""));
        as[25] = z(z(""));
        as[26] = z(z(""));
        as[27] = z(z(""));
        as[28] = z(z(""));
        as[29] = z(z(""));
        as[30] = z(z(""));
        as[31] = z(z(""));
        as[32] = z(z(""));
        as[33] = z(z(""));
        as[34] = z(z(""));
        as[35] = z(z(""));
        as[36] = z(z(""));
        as[37] = z(z(""));
        as[38] = z(z(""));
        as[39] = z(z(""));
        as[40] = z(z(""));
        as[41] = z(z(""));
        as[42] = z(z(""));
        as[43] = z(z(""));
        as[44] = z(z(""));
        as[45] = z(z(""));
        as[46] = z(z(""));
        as[47] = z(z(""));
        as[48] = z(z(""));
        as[49] = z(z(""));
        as[50] = z(z(""));
        as[51] = z(z(""));
        as[52] = z(z(""));
        as[53] = z(z(""));
        as[54] = z(z(""));
        as[55] = z(z(""));
        as[56] = z(z(""));
        as[57] = z(z(""));
        as[58] = z(z(""));
        as[59] = z(z(""));
        as[60] = z(z(""));
        as[61] = z(z(""));
        as[62] = z(z(""));
        as[63] = z(z(""));
        as[64] = z(z(""));
        as[65] = z(z(""));
        s = as;
    }

    // Decodes the encoded string constants.
    private static char[] z(String s) {
        // Only a one-character input gets this extra XOR with 0x29; longer inputs pass through
        // unchanged to the per-position pass.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char)((int)c[0] ^ 0x29);
        }
        
        return c;
    }

    /**
     * Changes the given array in place, XOR-ing each character with one of five keys picked by its
     * index modulo 5; index 7, for example, uses the key at position 2, 25. The result is
     * interned, so equal entries share one String instance.
     */
    private static String z(char[] c) {
        for (int i=0, n=c.length; i<n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 41;
                    break;
            }
            c[i] = (char)((int)c[i] ^ key);
        }
        return (new String(c)).intern();
    }

}
