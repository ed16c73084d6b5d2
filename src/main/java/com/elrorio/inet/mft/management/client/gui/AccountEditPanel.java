/*
 * Builds a four-tab Swing editor for one account and turns the edited widgets back into an
 * Account. The constructor takes a template account, the owner names, groups and keys that can be
 * offered, and the current transfer-quota usage. It creates the widgets, wires checkboxes to the
 * inputs they gate, lays out the tabs and finally copies the template's values into the widgets.
 * buildAccount reads every widget back. An unchecked optional box becomes null in the result, or
 * an empty owner. Quotas are shown in megabytes and days and stored as bytes and milliseconds.
 * Label texts and layout constraints come from a static string table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.Phone;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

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
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

/**
 * Relies on AccountPanel for the context, content panel and header that the methods below use; the
 * constructor passes it a fresh JPanel as that content.
 */
final class AccountEditPanel extends AccountPanel {
    /**
     * Date pattern for the expiration spinner's editor, produced by the same decode path as
     * localizedStrings. It is initialised before the static block below, which works because the
     * decode helpers read no static state.
     */
    private final static String dateFormat = xorDecode(toXorChars(""));

    /**
     * 1024 * 1024 = 1,048,576 bytes; createQuota multiplies by it and populateFields divides by
     * it, so the quota spinners always work in whole megabytes.
     */
    private static final int    BYTES_PER_MB      = 1024 * 1024;

    /**
     * Non-null, checked in the constructor. Supplies every initial widget value, is the starting
     * point of each buildAccount result, and is searched by findLocalPath for a default restricted
     * directory.
     */
    private final Account accountTemplate;

    private final JLabel usernameLabel          = new JLabel();
    private final JTextField usernameField = new JTextField();

    private final JLabel loginLabel             = new JLabel();
    /**
     * Display only: layoutTabs makes it non-editable and buildAccount never reads it, so the login
     * cannot be changed here.
     */
    private final JTextField loginField = new JTextField();

    /**
     * Password action built from the template and shown as a button on the account tab;
     * buildAccount asks it for the password and changes the password only when it returns one.
     */
    private final AccountPasswordAction passwordPanel ;

    private final JCheckBox      ownerCheckBox = new JCheckBox();
    /**
     * Holds the owner name strings from the constructor; buildAccount casts the selected item back
     * to String.
     */
    private final JComboBox     ownerCombo;

    private final JCheckBox expirationCheckBox = new JCheckBox();
    /**
     * Starts at the current date with no lower or upper bound; the step field is a day of the
     * year, so arrow clicks move the date by one day.
     */
    private final JSpinner        expirationSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));

    private final JCheckBox groupCheckBox          = new JCheckBox();
    /**
     * Holds Group objects rather than names; buildAccount reads getName from the selected item and
     * populateFields finds the matching object with findGroup.
     */
    private final JComboBox     groupCombo;          

    private final JLabel               bindedKeysLabel         = new JLabel();
    /**
     * Lists every key offered to the constructor; the selected subset becomes the account's binded
     * keys through toStringArray.
     */
    private final SelectableList bindedKeysList;

    private final JCheckBox enabledCheckBox                            = new JCheckBox();

    private final JCheckBox securedCheckBox                    = new JCheckBox();

    private final JCheckBox passwordChangingCheckBox          = new JCheckBox();

    private final JCheckBox emailFileTransferCheckBox                = new JCheckBox();

    private final JCheckBox phoneAuthCheckBox                     = new JCheckBox();

    private final JCheckBox ignorePasswordAgingCheckBox                              = new JCheckBox();

    private final JLabel   emailLabel                 = new JLabel();
    private final JTextField emailField;

    private final JLabel     phoneCodeLabel   = new JLabel();
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;

    private final JLabel   phoneExtensionLabel = new JLabel();
    private final JTextField phoneExtensionField;

    private final VirtualFilesPanel resourcesPanel;

    private final JCheckBox uploadsQuotaCheckBox       = new JCheckBox();
    /**
     * Upload limit in megabytes, with the same range as the download and transfer spinners;
     * createQuota converts it to bytes.
     */
    private final IntegerSpinner uploadsQuotaSpinner        = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
    private final JLabel     uploadsQuotaAmountLabel   = new JLabel();

    /**
     * Reset period for the upload quota in days, with the same range as the other two period
     * spinners; createQuota converts it to milliseconds.
     */
    private final IntegerSpinner uploadsQuotaPeriodSpinner        = new IntegerSpinner(1L, 1000L, 1L);
    private final JLabel     uploadsQuotaPeriodLabel   = new JLabel();

    private final JCheckBox downloadsQuotaCheckBox         = new JCheckBox();
    private final IntegerSpinner downloadsQuotaSpinner        = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
    private final JLabel     downloadsQuotaAmountLabel     = new JLabel();

    private final IntegerSpinner downloadsQuotaPeriodSpinner        = new IntegerSpinner(1L, 1000L, 1L);
    private final JLabel     downloadsQuotaPeriodLabel     = new JLabel();


    private final JCheckBox transfersQuotaCheckBox        = new JCheckBox();
    private final IntegerSpinner transfersQuotaSpinner        = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
    private final JLabel     transfersQuotaAmountLabel    = new JLabel();

    private final IntegerSpinner transfersQuotaPeriodSpinner        = new IntegerSpinner(1L, 1000L, 1L);
    private final JLabel     transfersQuotaPeriodLabel    = new JLabel();

    private final JLabel     uploadsQuotaLabel                  = new JLabel();
    /**
     * Read-only text of the current upload usage, fixed once in the constructor from
     * describeQuota; it does not follow later spinner edits.
     */
    private final LabelField uploadsQuotaField;

    private final JLabel     downloadsQuotaLabel                = new JLabel();
    private final LabelField downloadsQuotaField;

    private final JLabel     transfersQuotaLabel                = new JLabel();
    private final LabelField transfersQuotaField;

    private final JCheckBox domainAdminCheckBox             = new JCheckBox();

    private final JCheckBox manageNonOwnedCheckBox         = new JCheckBox();

    private final JCheckBox maxOwnedCheckBox               = new JCheckBox();
    /**
     * Upper limit of owned accounts; only stored when maxOwnedCheckBox is selected, otherwise the
     * limit becomes null.
     */
    private final IntegerSpinner maxOwnedSpinner         = new IntegerSpinner(1L, 1000L, 1L);

    private final JCheckBox allowGroupAssignmentCheckBox          = new JCheckBox();

    private final JCheckBox allowResourceMappingCheckBox    = new JCheckBox();

    private final JCheckBox restrictDirCheckBox             = new JCheckBox();
    private final JTextField restrictDirField        = new JTextField();
    /**
     * Created in the constructor before layoutTabs, because createAdministrationTab both adds it
     * and puts it under restrictDirCheckBox's EnablingController.
     */
    private final JButton    browseButton;

    private final JCheckBox shareQuotasCheckBox            = new JCheckBox();

    private final JCheckBox allowSetPhoneAuthCheckBox      = new JCheckBox();

    private final JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * The order is required. Widgets and their enabling links are built first, then the quota
     * fields and the browse button. layoutTabs places everything and applies labels.
     * populateFields runs last, so template values land on widgets that are already wired.
     * transferQuota must not be null because all three of its quotas are read here. owners and
     * groups must not be null either, since their lengths are checked.
     */
    public AccountEditPanel(EventContext context, String caption, Account accountTemplate, String[] owners, Group[] groups,
                            final String[] bindedKeys, final String[] fileDescriptorVariableNames, AccountTransferQuota transferQuota) throws Throwable {
        super(context, new JPanel());

        // Checked before any use, because passwordPanel and populateFields both read the template.
        Assert.notNull(accountTemplate);
        this.accountTemplate = accountTemplate;
        this.phoneCodeField = new JTextField(4);
        this.phoneNumberField = new JTextField(11);
        this.phoneExtensionField = new JTextField(7);
        this.groupCombo = new JComboBox(groups);
        this.ownerCombo = new JComboBox(owners);
        this.passwordPanel = new AccountPasswordAction(this.context, caption, this.accountTemplate);
        // The controller's reference is not kept; it is created only for its link between
        // ownerCheckBox and ownerCombo. The same pattern holds for the other controllers and
        // listeners built without assignment.
        new EnablingController(ownerCheckBox, ownerCombo);

        // With no owners to offer, the box is cleared and both widgets are disabled.
        // populateFields also checks the combo's item count, so an owner on the template cannot
        // re-select the box.
        if (owners.length == 0) {
            ownerCheckBox.setSelected(false);
            ownerCheckBox.setEnabled(false);
            ownerCombo.setEnabled(false);
        }

        // Replaces the default editor so the spinner shows and parses dates with dateFormat.
        this.expirationSpinner.setEditor(new JSpinner.DateEditor(expirationSpinner, dateFormat));
        this.emailField = new JTextField();

        if (groups.length == 0) {
            groupCheckBox.setSelected(false);
            groupCheckBox.setEnabled(false);
            groupCombo.setEnabled(false);
        }

        // The false argument and SelectableListListener are passed as given; the listener attaches
        // to bindedKeysList and is not stored.
        bindedKeysList = new SelectableList(bindedKeys, false);
        new SelectableListListener(bindedKeysList);

        // The resources tab presenter gets the caller's descriptor variable names together with
        // the standard path variables.
        resourcesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(fileDescriptorVariableNames, Variables.PATH_VARIABLES));

        NetworkInfoProvider networkInfo = NetworkInfoProvider.getInstance(this.context);

        // The controller is linked first, and the three widgets are then disabled when the network
        // info reports that quotas are not allowed. The same pair of steps repeats for downloads
        // and transfers.
        new EnablingController(uploadsQuotaCheckBox, uploadsQuotaSpinner, uploadsQuotaPeriodSpinner);

        if (!networkInfo.isQuotaAllowed()) {
            uploadsQuotaCheckBox.setEnabled(false);
            uploadsQuotaSpinner.setEnabled(false);
            uploadsQuotaPeriodSpinner.setEnabled(false);
        }

        new EnablingController(downloadsQuotaCheckBox, downloadsQuotaSpinner, downloadsQuotaPeriodSpinner);
        if (!networkInfo.isQuotaAllowed()) {
            downloadsQuotaCheckBox.setEnabled(false);
            downloadsQuotaSpinner.setEnabled(false);
            downloadsQuotaPeriodSpinner.setEnabled(false);
        }

        new EnablingController(transfersQuotaCheckBox, transfersQuotaSpinner, transfersQuotaPeriodSpinner);
        if (!networkInfo.isQuotaAllowed()) {
            transfersQuotaCheckBox.setEnabled(false);
            transfersQuotaSpinner.setEnabled(false);
            transfersQuotaPeriodSpinner.setEnabled(false);
        }

        // The upload and download boxes go to BoxController as one group and the transfers box as
        // a second group.
        new BoxController(
                new JCheckBox[] { uploadsQuotaCheckBox, downloadsQuotaCheckBox },
                new JCheckBox[] { transfersQuotaCheckBox });

        // Each quota may be null, in which case describeQuota returns the fixed text from entry 35
        // instead of a usage line.
        uploadsQuotaField = new LabelField(describeQuota(transferQuota.getUploadsQuota()));
        downloadsQuotaField = new LabelField(describeQuota(transferQuota.getDownloadsQuota()));
        transfersQuotaField = new LabelField(describeQuota(transferQuota.getTransfersQuota()));

        JFileChooser fileChooser = createFileChooser();

        // The button's text comes from entry 33 and its mnemonic is the first character of the
        // resolved entry 34, so that text must have at least one character. BrowseAction gets the
        // directory-only chooser and restrictDirField.
        this.browseButton = new JButton(
                new BrowseAction(
                        new StringResource(this.context,localizedStrings[33]).toString(),
                        new StringResource(this.context,localizedStrings[34]).toString().charAt(0),
                        fileChooser,
                        restrictDirField)
        );
        // layoutTabs must come before populateFields, because it also creates the
        // EnablingControllers for group, expiration and administration that should see the
        // populated selections.
        layoutTabs();

        populateFields(groups);
    }

    /**
     * Copies each widget back onto a new Account created from the template. Unchecked optional
     * boxes give null quotas, date, group, phone and administration. An unchecked owner box gives
     * an empty owner string instead. Can be called any number of times; each call builds a
     * separate Account.
     */
    public Account buildAccount() {
        Account account = new Account(accountTemplate);

        account.setUsername(usernameField.getText());

        // A null result keeps whatever password the template-based account already carries; only a
        // non-null array replaces it.
        char[] password = passwordPanel.getPassword();

        if (password != null) {
            account.setPassword(password);
        }

        account.setResources(resourcesPanel.getFiles());
        // Unlike the other optional values, an unchecked owner is stored as an empty string, not
        // null.
        account.setOwner(ownerCheckBox.isSelected() ? (String) ownerCombo.getSelectedItem() : "");
        account.setExpirationDate(expirationCheckBox.isSelected() ? (Date) expirationSpinner.getValue() : null);

        // Both checks are needed: a checked box with no selection happens when the template's
        // group name matched no offered group, because findGroup then cleared the combo to index
        // -1.
        if (groupCheckBox.isSelected() && groupCombo.getSelectedIndex() != -1) {
            account.setGroupName(((Group) groupCombo.getSelectedItem()).getName());
        } else {
            account.setGroupName(null);
        }

        // getSelected returns Object[]; toStringArray casts each element, so the list must only
        // hold the String keys given to the constructor.
        account.setBindedKeys(toStringArray(bindedKeysList.getSelected()));
        account.setSecured(securedCheckBox.isSelected());
        account.setEnabled(enabledCheckBox.isSelected());
        account.setPasswordChangingAllowed(passwordChangingCheckBox.isSelected());
        account.setEmailFileTransferAllowed(emailFileTransferCheckBox.isSelected());
        account.setEmailAddress(emailField.getText());
        account.setUsePhoneAuthentication(phoneAuthCheckBox.isSelected());
        account.setIgnorePasswordAgingRules(ignorePasswordAgingCheckBox.isSelected());

        // A phone is stored only when both code and number pass isValidString; the extension is
        // copied as typed, even if blank.
        if (StringTools.isValidString(phoneCodeField.getText()) && StringTools.isValidString(phoneNumberField.getText())) {
            account.setPhone(new Phone(phoneCodeField.getText(), phoneNumberField.getText(), phoneExtensionField.getText()));
        } else {
            account.setPhone(null);
        }

        // Each quota is built from its amount and period spinners only when its box is checked;
        // for example, 500 MB every 2 days gives 524,288,000 bytes and 172,800,000 ms.
        account.setUploadsQuota(uploadsQuotaCheckBox.isSelected() ? createQuota(uploadsQuotaSpinner.getLongValue(), uploadsQuotaPeriodSpinner.getLongValue()) : null);
        account.setDownloadsQuota(downloadsQuotaCheckBox.isSelected() ? createQuota(downloadsQuotaSpinner.getLongValue(), downloadsQuotaPeriodSpinner.getLongValue()) : null);
        account.setTransfersQuota(transfersQuotaCheckBox.isSelected() ? createQuota(transfersQuotaSpinner.getLongValue(), transfersQuotaPeriodSpinner.getLongValue()) : null);

        // A fresh DomainAdministration is built from the sub-boxes only when domain administration
        // is checked; otherwise any template administration is dropped by setting null.
        if (domainAdminCheckBox.isSelected()) {
            DomainAdministration administration = new DomainAdministration();

            administration.setManageNonOwned(manageNonOwnedCheckBox.isSelected());
            // Boxed so that an unchecked limit is stored as null rather than a number.
            administration.setMaxOwnedCount(maxOwnedCheckBox.isSelected() ? Integer.valueOf(maxOwnedSpinner.getIntValue()) : null);
            administration.setAllowGroupAssignment(allowGroupAssignmentCheckBox.isSelected());
            administration.setAllowResourceMapping(allowResourceMappingCheckBox.isSelected());
            // The restricted directory is stored as typed, without checking that it exists; null
            // when its box is unchecked.
            administration.setRestrictDir(restrictDirCheckBox.isSelected() ? restrictDirField.getText() : null);
            administration.setShareQuotas(shareQuotasCheckBox.isSelected());
            administration.setAllowSetPhoneAuth(allowSetPhoneAuthCheckBox.isSelected());

            account.setAdministration(administration);
        } else {
            account.setAdministration(null);
        }
        return account;
    }

    /**
     * Performs no checks, so every panel state counts as valid.
     */
    public boolean isCorrect() {
        return true;
    }

    /**
     * Resolves entry 59, which applyLabels also uses as the header title.
     */
    public String toString() {
        return (new StringResource(context, localizedStrings[59])).toString();
    }

    /**
     * Both conversions run in long arithmetic, so the spinner maxima cannot overflow. For example,
     * 1,000,000 MB gives 1,048,576,000,000 bytes and 1000 days gives 86,400,000,000 ms.
     */
    private Quota createQuota(long megabytes, long resetDays) {
        return new Quota(megabytes * BYTES_PER_MB, resetDays * 24 * 60 * 60 * 1000);
    }

    /**
     * Fills entry 36 with two formatted values, bytes already transferred and the quota value,
     * both rendered by ByteFormat; a null quota gives entry 35 with no arguments.
     */
    private String describeQuota(TransferQuota quota) {
        if (quota != null) {
            return new StringResource(context,localizedStrings[36]).toString(new Object[] {ByteFormat.format(quota.getTransferredBytes()), ByteFormat.format(quota.getValue())});
        }
        return new StringResource(context,localizedStrings[35]).toString();
    }

    /**
     * Resolves every widget caption from the string table through StringResource. The three amount
     * labels share entry 5 and the three period labels share entry 21. The header gets this
     * panel's title plus entry 15.
     */
    private void applyLabels() {
        usernameLabel.setText((new StringResource(context, localizedStrings[14])).toString());
        loginLabel.setText((new StringResource(context, localizedStrings[19])).toString());
        ownerCheckBox.setText((new StringResource(context, localizedStrings[26])).toString());
        expirationCheckBox.setText((new StringResource(context, localizedStrings[2])).toString());
        groupCheckBox.setText((new StringResource(context, localizedStrings[23])).toString());
        bindedKeysLabel.setText((new StringResource(context, localizedStrings[12])).toString());
        enabledCheckBox.setText((new StringResource(context, localizedStrings[7])).toString());
        securedCheckBox.setText((new StringResource(context, localizedStrings[27])).toString());
        passwordChangingCheckBox.setText((new StringResource(context, localizedStrings[17])).toString());
        emailFileTransferCheckBox.setText((new StringResource(context, localizedStrings[9])).toString());
        phoneAuthCheckBox.setText((new StringResource(context, localizedStrings[1])).toString());
        ignorePasswordAgingCheckBox.setText((new StringResource(context, localizedStrings[10])).toString());
        emailLabel.setText((new StringResource(context, localizedStrings[13])).toString());
        phoneCodeLabel.setText((new StringResource(context, localizedStrings[30])).toString());
        phoneExtensionLabel.setText((new StringResource(context, localizedStrings[18])).toString());
        uploadsQuotaCheckBox.setText((new StringResource(context, localizedStrings[4])).toString());
        uploadsQuotaAmountLabel.setText((new StringResource(context, localizedStrings[5])).toString());
        uploadsQuotaPeriodLabel.setText((new StringResource(context, localizedStrings[21])).toString());
        downloadsQuotaCheckBox.setText((new StringResource(context, localizedStrings[6])).toString());

        downloadsQuotaAmountLabel.setText((new StringResource(context, localizedStrings[5])).toString());
        downloadsQuotaPeriodLabel.setText((new StringResource(context, localizedStrings[21])).toString());
        transfersQuotaCheckBox.setText((new StringResource(context, localizedStrings[3])).toString());

        transfersQuotaAmountLabel.setText((new StringResource(context, localizedStrings[5])).toString());
        transfersQuotaPeriodLabel.setText((new StringResource(context, localizedStrings[21])).toString());
        uploadsQuotaLabel.setText((new StringResource(context, localizedStrings[29])).toString());
        downloadsQuotaLabel.setText((new StringResource(context, localizedStrings[20])).toString());
        transfersQuotaLabel.setText((new StringResource(context, localizedStrings[28])).toString());
        domainAdminCheckBox.setText((new StringResource(context, localizedStrings[22])).toString());
        manageNonOwnedCheckBox.setText((new StringResource(context, localizedStrings[16])).toString());
        maxOwnedCheckBox.setText((new StringResource(context, localizedStrings[24])).toString());
        allowGroupAssignmentCheckBox.setText((new StringResource(context, localizedStrings[31])).toString());
        allowResourceMappingCheckBox.setText((new StringResource(context, localizedStrings[25])).toString());
        restrictDirCheckBox.setText((new StringResource(context, localizedStrings[32])).toString());
        shareQuotasCheckBox.setText((new StringResource(context, localizedStrings[11])).toString());
        allowSetPhoneAuthCheckBox.setText((new StringResource(context, localizedStrings[8])).toString());
        header.setText(toString(), (new StringResource(context, localizedStrings[15])).toString());
    }

    /**
     * Restricted to directories because its choice fills the restricted-directory field through
     * BrowseAction.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();

        fileChooser.setDialogTitle((new StringResource(context, localizedStrings[0])).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    /**
     * Tabs are added in a fixed order: account, resources, quota, then administration. Each title
     * is resolved from the string table, and the whole set fills content, which gets a
     * BorderLayout here. Captions are applied only after all tab builders have run.
     */
    private void layoutTabs() {
        loginField.setEditable(false);

        content.setLayout(new BorderLayout());

        tabbedPane.addTab((new StringResource(context, localizedStrings[38])).toString(), createAccountTab());
        tabbedPane.addTab((new StringResource(context, localizedStrings[39])).toString(), resourcesPanel);
        tabbedPane.addTab((new StringResource(context, localizedStrings[40])).toString(), createQuotaTab());
        tabbedPane.addTab((new StringResource(context, localizedStrings[37])).toString(), createAdministrationTab());
        content.add(tabbedPane, localizedStrings[41]);

        applyLabels();
    }

    /**
     * Builds the account tab's grid and wraps it in a scroll pane inside a bordered panel, so the
     * long form can scroll on small windows. The two EnablingControllers for group and expiration
     * are created here rather than in the constructor.
     */
    private JPanel createAccountTab() {
        new EnablingController(groupCheckBox, groupCombo);
        new EnablingController(expirationCheckBox, expirationSpinner);

        // MigLayout receives its layout, column and row constraints from the string table; the
        // per-component constraints below come from the same table.
        JPanel panel = new JPanel(new MigLayout(localizedStrings[45], localizedStrings[52], localizedStrings[44]));

        panel.add(usernameLabel);
        panel.add(usernameField, localizedStrings[51]);

        panel.add(loginLabel);
        panel.add(loginField, localizedStrings[50]);

        panel.add(new JButton(passwordPanel), localizedStrings[42]);

        panel.add(ownerCheckBox);
        panel.add(ownerCombo, localizedStrings[42]);

        panel.add(bindedKeysLabel, localizedStrings[57]);
        panel.add(new JScrollPane(bindedKeysList), localizedStrings[56]);

        panel.add(emailLabel);
        panel.add(emailField, localizedStrings[51]);

        panel.add(phoneCodeLabel);
        // The code and number fields sit on one row: the code gets a cell constraint and the
        // number follows in the next cell without one.
        panel.add(phoneCodeField, localizedStrings[54]);
        panel.add(phoneNumberField);

        panel.add(phoneExtensionLabel);
        panel.add(phoneExtensionField, localizedStrings[42]);

        panel.add(groupCheckBox);
        panel.add(groupCombo, localizedStrings[42]);

        panel.add(expirationCheckBox);
        panel.add(expirationSpinner, localizedStrings[42]);

        panel.add(enabledCheckBox, localizedStrings[53]);
        panel.add(passwordChangingCheckBox);

        panel.add(phoneAuthCheckBox, localizedStrings[42]);
        panel.add(securedCheckBox, localizedStrings[55]);

        panel.add(emailFileTransferCheckBox, localizedStrings[42]);
        panel.add(ignorePasswordAgingCheckBox, localizedStrings[42]);

        panel.setBorder(UITools.createRecommendedBorder());
        JPanel wrapper = new JPanel(new BorderLayout(0, 0));
        wrapper.add(new JScrollPane(panel), localizedStrings[41]);
        wrapper.setBorder(UITools.createRecommendedBorder());
        return wrapper;
    }

    /**
     * Shows the three read-only usage fields first, then one row per quota with checkbox, amount
     * spinner, unit label, period spinner and period label. The last period label has no wrap
     * constraint because nothing follows it.
     */
    private JPanel createQuotaTab() {
        JPanel panel = new JPanel(new MigLayout(localizedStrings[45],localizedStrings[58], localizedStrings[44]));

        panel.add(uploadsQuotaLabel);
        panel.add(uploadsQuotaField, localizedStrings[42]);

        panel.add(downloadsQuotaLabel);
        panel.add(downloadsQuotaField, localizedStrings[42]);

        panel.add(transfersQuotaLabel);
        panel.add(transfersQuotaField, localizedStrings[42]);

        panel.add(uploadsQuotaCheckBox);
        panel.add(uploadsQuotaSpinner, localizedStrings[54]);

        panel.add(uploadsQuotaAmountLabel);
        panel.add(uploadsQuotaPeriodSpinner);
        panel.add(uploadsQuotaPeriodLabel, localizedStrings[42]);

        panel.add(downloadsQuotaCheckBox);
        panel.add(downloadsQuotaSpinner, localizedStrings[54]);

        panel.add(downloadsQuotaAmountLabel);
        panel.add(downloadsQuotaPeriodSpinner);
        panel.add(downloadsQuotaPeriodLabel, localizedStrings[42]);

        panel.add(transfersQuotaCheckBox);
        panel.add(transfersQuotaSpinner, localizedStrings[54]);

        panel.add(transfersQuotaAmountLabel);
        panel.add(transfersQuotaPeriodSpinner);
        panel.add(transfersQuotaPeriodLabel);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Sets up nested enabling before layout. domainAdminCheckBox gates all the sub-options.
     * maxOwnedCheckBox gates its spinner, and restrictDirCheckBox gates the field and the browse
     * button.
     */
    private JPanel createAdministrationTab() {
        new EnablingController(maxOwnedCheckBox, maxOwnedSpinner);
        new EnablingController(restrictDirCheckBox, restrictDirField, browseButton);
        new EnablingController(domainAdminCheckBox,
                manageNonOwnedCheckBox,
                maxOwnedCheckBox,
                allowGroupAssignmentCheckBox,
                allowResourceMappingCheckBox,
                restrictDirCheckBox,
                shareQuotasCheckBox,
                allowSetPhoneAuthCheckBox);

        // Passes this panel to ToggleStateListener; updateRestrictDir below gives package code a
        // way to reach fillRestrictDirIfEmpty on it.
        domainAdminCheckBox.addItemListener(new ToggleStateListener(this));

        JPanel panel = new JPanel(new MigLayout(localizedStrings[45], localizedStrings[49], localizedStrings[44]));

        panel.add(domainAdminCheckBox, localizedStrings[46]);

        panel.add(manageNonOwnedCheckBox, localizedStrings[46]);
        panel.add(maxOwnedCheckBox, localizedStrings[48]);
        panel.add(maxOwnedSpinner, localizedStrings[42]);
        panel.add(allowGroupAssignmentCheckBox, localizedStrings[46]);
        panel.add(allowResourceMappingCheckBox, localizedStrings[46]);
        panel.add(restrictDirCheckBox, localizedStrings[43]);
        panel.add(restrictDirField, localizedStrings[47]);

        panel.add(browseButton, localizedStrings[42]);
        panel.add(shareQuotasCheckBox, localizedStrings[46]);
        panel.add(allowSetPhoneAuthCheckBox, localizedStrings[46]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Copies the template into every widget. Optional values choose between checking the box with
     * the stored value and clearing the box, and fall back to defaults when absent. The groups
     * array is needed to map the stored group name back to a combo item.
     */
    private void populateFields(Group[] groups) {
        usernameField.setText(accountTemplate.getUsername());
        loginField.setText(accountTemplate.getLogin());

        // Selecting an owner that is not in the list leaves the combo's selection as it was,
        // because the combo is not editable.
        if (StringTools.isValidString(accountTemplate.getOwner()) && ownerCombo.getItemCount() > 0) {
            ownerCheckBox.setSelected(true);
            ownerCombo.setSelectedItem(accountTemplate.getOwner());
        } else {
            ownerCheckBox.setSelected(false);
        }

        if (accountTemplate.getExpirationDate() != null) {
            expirationCheckBox.setSelected(true);
            expirationSpinner.setValue(accountTemplate.getExpirationDate());
        } else {
            expirationCheckBox.setSelected(false);
        }

        // The box follows only whether a name is set. If findGroup finds no match it returns null,
        // and the combo ends with no selection, so buildAccount writes a null group even though
        // the box is checked.
        groupCheckBox.setSelected(accountTemplate.getGroupName() != null);
        groupCombo.setSelectedItem(findGroup(accountTemplate.getGroupName(), groups));

        String[] bindedKeys = accountTemplate.getBindedKeys();
        // A null key array is replaced by an empty one, so no key is selected.
        bindedKeysList.setSelected(bindedKeys != null ? bindedKeys : new Object[0]);

        enabledCheckBox.setSelected(accountTemplate.isEnabled());
        securedCheckBox.setSelected(accountTemplate.isSecured());
        passwordChangingCheckBox.setSelected(accountTemplate.getPasswordChangingAllowed());
        emailFileTransferCheckBox.setSelected(accountTemplate.isEmailFileTransferAllowed());
        phoneAuthCheckBox.setSelected(accountTemplate.isUsePhoneAuthentication());
        ignorePasswordAgingCheckBox.setSelected(accountTemplate.isIgnorePasswordAgingRules());
        emailField.setText(accountTemplate.getEmailAddress());

        // Missing phone data leaves all three fields blank, which buildAccount turns back into a
        // null phone.
        phoneCodeField.setText(accountTemplate.getPhone() != null ? accountTemplate.getPhone().getCode() : "");
        phoneNumberField.setText(accountTemplate.getPhone() != null ? accountTemplate.getPhone().getNumber() : "");
        phoneExtensionField.setText(accountTemplate.getPhone() != null ? accountTemplate.getPhone().getExtension() : "");

        resourcesPanel.setFiles(accountTemplate.getResources());

        uploadsQuotaCheckBox.setSelected(accountTemplate.getUploadsQuota() != null);
        // Absent quotas show 1000 MB and 1 day. Present ones use integer division, which
        // truncates. For example, 1,572,864 bytes shows as 1 MB and a 36-hour period as 1 day, and
        // those rounded values are what buildAccount would write back.
        uploadsQuotaSpinner.setLongValue((accountTemplate.getUploadsQuota() != null) ? accountTemplate.getUploadsQuota().getBytes() / BYTES_PER_MB : 1000);
        uploadsQuotaPeriodSpinner.setLongValue((accountTemplate.getUploadsQuota() != null) ? accountTemplate.getUploadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        downloadsQuotaCheckBox.setSelected(accountTemplate.getDownloadsQuota() != null);
        downloadsQuotaSpinner.setLongValue((accountTemplate.getDownloadsQuota() != null) ? accountTemplate.getDownloadsQuota().getBytes() / BYTES_PER_MB : 1000);
        downloadsQuotaPeriodSpinner.setLongValue((accountTemplate.getDownloadsQuota() != null) ? accountTemplate.getDownloadsQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);

        transfersQuotaCheckBox.setSelected(accountTemplate.getTransfersQuota() != null);
        transfersQuotaSpinner.setLongValue((accountTemplate.getTransfersQuota() != null) ? accountTemplate.getTransfersQuota().getBytes() / BYTES_PER_MB : 1000);
        transfersQuotaPeriodSpinner.setLongValue((accountTemplate.getTransfersQuota() != null) ? accountTemplate.getTransfersQuota().getResetPeriod() / (24 * 60 * 60 * 1000) : 1);
        DomainAdministration administration = accountTemplate.getAdministration();

        // Sub-options are loaded only when administration exists; otherwise they keep their
        // initial state while the domain box is cleared.
        if (administration != null) {
            domainAdminCheckBox.setSelected(true);
            manageNonOwnedCheckBox.setSelected(administration.isManageNonOwned());

            if (administration.getMaxOwnedCount() != null) {
                maxOwnedCheckBox.setSelected(true);
                // The boxed count is unboxed here; the null case is handled by the branch above.
                maxOwnedSpinner.setIntValue(administration.getMaxOwnedCount());
            } else {
                maxOwnedCheckBox.setSelected(false);
            }

            allowGroupAssignmentCheckBox.setSelected(administration.isAllowGroupAssignment());
            allowResourceMappingCheckBox.setSelected(administration.isAllowResourceMapping());

            // A null directory clears its box but leaves the field text unchanged, which lets
            // fillRestrictDirIfEmpty fill it later.
            if (administration.getRestrictDir() != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(administration.getRestrictDir());
            } else {
                restrictDirCheckBox.setSelected(false);
            }

            shareQuotasCheckBox.setSelected(administration.isShareQuotas());
            allowSetPhoneAuthCheckBox.setSelected(administration.isAllowSetPhoneAuth());
        } else {
            domainAdminCheckBox.setSelected(false);
        }
    }

    /**
     * Returns the first group whose name equals groupName, or null. A null groupName matches
     * nothing, because it is the argument to equals. Each group's own name must be non-null.
     */
    private Object findGroup(String groupName, Group[] groups) {
        for (Group group : groups) {
            if (group.getName().equals(groupName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Same length and order as the input; every element must be a String or the cast throws
     * ClassCastException.
     */
    private String[] toStringArray(Object[] bindedKeys) {
        String items[] = new String[bindedKeys.length];

        for (int i = 0; i < items.length; i++) {
            items[i] = (String) bindedKeys[i];
        }
        return items;
    }

    /**
     * Acts only when the field is empty, so text the user typed is never replaced. When the
     * template has a local resource, it checks the restricted-directory box and fills in that
     * resource's real path.
     */
    private void fillRestrictDirIfEmpty() {
        if (restrictDirField.getText().length() == 0) {
            String localPath = findLocalPath(accountTemplate);

            if (localPath != null) {
                restrictDirCheckBox.setSelected(true);
                restrictDirField.setText(localPath);
            }
        }
    }

    // Prefers the local resource mapped to the root path, else the first local resource.
    private String findLocalPath(Account account) {
        VirtualLocalFileDescriptor localPath = null;

        // The first local descriptor is kept as a fallback, and a descriptor whose path equals the
        // separator replaces it and ends the loop. For example, local resources at /data then /
        // give the real path of the / entry, while /data and /logs give /data's.
        for (VirtualFileDescriptor descriptor : Arrays.asList(account.getResources())) {
            if (descriptor instanceof VirtualLocalFileDescriptor) {
                if (localPath == null) {
                    localPath = (VirtualLocalFileDescriptor) descriptor;
                }

                if (VirtualPathUtils.separator().equals(descriptor.getPath())) {
                    localPath = (VirtualLocalFileDescriptor) descriptor;
                    break;
                }
            }
        }
        return (localPath != null) ? localPath.getRealPath() : null;
    }

    /**
     * Package-visible static entry that forwards to the private fillRestrictDirIfEmpty on the
     * given panel.
     */
    static void updateRestrictDir(AccountEditPanel panel) {
        panel.fillRestrictDirIfEmpty();
    }

    /**
     * Only a one-character string is pre-flipped with '$'; longer strings pass through unchanged.
     * The array it returns is then modified in place by xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '$';
        }
        return chars;
    }

    // Decodes the stored strings with a repeating five-value XOR.
    private static String xorDecode(char[] chars) {
        // Position i is combined with the key for i % 5, so the five keys repeat every five
        // characters. The array is overwritten in place, and the result is interned, so equal
        // entries share one String instance.
        for (int i = 0,charsLen = chars.length; i < charsLen; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Sixty entries, used both as StringResource keys for captions and as layout constraint
     * strings for MigLayout and BorderLayout.
     */
    private static final String[] localizedStrings;
    static {
        // Filled in a local array and assigned once at the end, so the final field is set only
        // after every entry has been decoded.
        String [] tmp = new String[60];
        tmp[0] = xorDecode(toXorChars(""));
        tmp[1] = xorDecode(toXorChars(""));
        tmp[2] = xorDecode(toXorChars(""));
        tmp[3] = xorDecode(toXorChars(""));
        tmp[4] = xorDecode(toXorChars(""));
        tmp[5] = xorDecode(toXorChars(""));
        tmp[6] = xorDecode(toXorChars(""));
        tmp[7] = xorDecode(toXorChars(""));
        tmp[8] = xorDecode(toXorChars(""));
        tmp[9] = xorDecode(toXorChars(""));
        tmp[10] = xorDecode(toXorChars(""));
        tmp[11] = xorDecode(toXorChars(""));
        tmp[12] = xorDecode(toXorChars(""));
        tmp[13] = xorDecode(toXorChars(""));
        tmp[14] = xorDecode(toXorChars(""));
        tmp[15] = xorDecode(toXorChars(""));
        tmp[16] = xorDecode(toXorChars(""));
        tmp[17] = xorDecode(toXorChars(""));
        tmp[18] = xorDecode(toXorChars(""));
        tmp[19] = xorDecode(toXorChars(""));
        tmp[20] = xorDecode(toXorChars(""));
        tmp[21] = xorDecode(toXorChars(""));
        tmp[22] = xorDecode(toXorChars(""));
        tmp[23] = xorDecode(toXorChars(""));
        tmp[24] = xorDecode(toXorChars(""));
        tmp[25] = xorDecode(toXorChars(""));
        tmp[26] = xorDecode(toXorChars(""));
        tmp[27] = xorDecode(toXorChars(""));
        tmp[28] = xorDecode(toXorChars(""));
        tmp[29] = xorDecode(toXorChars(""));
        tmp[30] = xorDecode(toXorChars(""));
        tmp[31] = xorDecode(toXorChars(""));
        tmp[32] = xorDecode(toXorChars(""));
        tmp[33] = xorDecode(toXorChars(""));
        tmp[34] = xorDecode(toXorChars(""));
        tmp[35] = xorDecode(toXorChars(""));
        tmp[36] = xorDecode(toXorChars(""));
        tmp[37] = xorDecode(toXorChars(""));
        tmp[38] = xorDecode(toXorChars(""));
        tmp[39] = xorDecode(toXorChars(""));
        tmp[40] = xorDecode(toXorChars(""));
        tmp[41] = xorDecode(toXorChars(""));
        tmp[42] = xorDecode(toXorChars(""));
        tmp[43] = xorDecode(toXorChars(""));
        tmp[44] = xorDecode(toXorChars(""));
        tmp[45] = xorDecode(toXorChars(""));
        tmp[46] = xorDecode(toXorChars(""));
        tmp[47] = xorDecode(toXorChars(""));
        tmp[48] = xorDecode(toXorChars(""));
        tmp[49] = xorDecode(toXorChars(""));
        tmp[50] = xorDecode(toXorChars(""));
        tmp[51] = xorDecode(toXorChars(""));
        tmp[52] = xorDecode(toXorChars(""));
        tmp[53] = xorDecode(toXorChars(""));
        tmp[54] = xorDecode(toXorChars(""));
        tmp[55] = xorDecode(toXorChars(""));
        tmp[56] = xorDecode(toXorChars(""));
        tmp[57] = xorDecode(toXorChars(""));
        tmp[58] = xorDecode(toXorChars(""));
        tmp[59] = xorDecode(toXorChars(""));
        localizedStrings = tmp;
    }

}
