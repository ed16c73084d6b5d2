/*
 * Edits one directory monitor in a Swing form and turns the form back into a DirectoryMonitor. The
 * no-argument-monitor constructor builds the widgets, fills the owner list from an accounts
 * lookup, sets texts, lays out and applies defaults. The monitor constructor runs all of that
 * first and then overwrites the widgets with the monitor's values. Times are shown in seconds and
 * quotas in megabytes, while the monitor holds milliseconds and bytes, so the constructor divides
 * and buildMonitor multiplies by the same factors. An optional setting whose checkbox is clear
 * becomes null in the built monitor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DirectoryMonitorPanel extends AccountPanel  {

    private static final long MILLIS_PER_SECOND = 1000L;

    /**
     * Factor between the quota spinner's megabytes and the monitor's bytes: a 10 MB setting
     * becomes 10 * 1048576 = 10485760 bytes.
     */
    private static final long BYTES_PER_MEGABYTE = 1048576L;

    private static final long MEGABYTE_UNIT = 1048576L;

    private static final long QUOTA_STEP = 100L;

    private final JLabel nameLabel = new MarkedLabel();

    private final JTextField nameField = new JTextField(30);

    private final JLabel pathnameLabel = new MarkedLabel();

    private final JTextField pathnameField = new JTextField(30);

    /**
     * Must stay declared after pathnameField, because field initializers run in declaration order
     * and createBrowseAction hands pathnameField to the BrowseAction, which would otherwise
     * receive null.
     */
    private final JButton browseButton = new JButton(createBrowseAction());

    private final JLabel timeoutLabel = new JLabel();

    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 3600L, 10L);

    private final JCheckBox latencyCheckBox = new JCheckBox();

    private final IntegerSpinner latencySpinner = new IntegerSpinner(1L, 3600L, 5L, 5L);

    private final JCheckBox quotaCheckBox = new JCheckBox();

    private final IntegerSpinner quotaSpinner = new IntegerSpinner(1L, MEGABYTE_UNIT, 10L, QUOTA_STEP);

    private final JCheckBox ownerCheckBox = new JCheckBox();

    /**
     * Holds the logins from loadOwners; JComboBox wraps that array in a DefaultComboBoxModel,
     * which the monitor constructor relies on when it casts the model.
     */
    private final JComboBox ownerComboBox;

    private final JCheckBox addingCheckBox;

    private final JCheckBox changingCheckBox;

    private final JCheckBox deletingCheckBox;

    private final JCheckBox recursiveCheckBox;

    /**
     * Text table built once at class load, read by fixed index: its entries serve as
     * StringResource keys for labels and titles, as MigLayout constraints and as the assertion
     * message.
     */
    private static final String[] messages;

    static {
        String[] strings = new String[24];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        strings[22] = xorDecode(toXorChars(""));
        strings[23] = xorDecode(toXorChars(""));
        messages = strings;
    }

    /**
     * Order matters: applyTexts and layoutComponents need every widget created, and applyDefaults
     * sets the starting values for a new monitor, which the other constructor may then overwrite.
     */
    public DirectoryMonitorPanel(EventContext context, String currentDomain) {
        super(context, new JPanel());
        // With no accounts in the domain the list is empty, and layoutComponents then disables
        // both owner controls.
        ownerComboBox = new JComboBox(loadOwners(currentDomain));
        addingCheckBox = new JCheckBox();
        changingCheckBox = new JCheckBox();
        deletingCheckBox = new JCheckBox();
        recursiveCheckBox = new JCheckBox();
        applyTexts();
        layoutComponents();
        applyDefaults();
    }

    /**
     * The name field is disabled at the end, so an existing monitor keeps its name while every
     * other setting can be edited.
     */
    public DirectoryMonitorPanel(EventContext context,
                                 String currentDomain,
                                 DirectoryMonitor monitor) {
        this(context, currentDomain);
        nameField.setText(monitor.getName());
        pathnameField.setText(monitor.getPathname());
        // Milliseconds to seconds by integer division: 600000 ms shows as 600, and 1500 ms shows
        // as 1, which buildMonitor later writes back as 1000 ms.
        timeoutSpinner.setLongValue(monitor.getTimeout() / MILLIS_PER_SECOND);
        Long latencyPeriod = monitor.getLatencyPeriod();
        // A null latency leaves the checkbox clear, so buildMonitor passes null again.
        if (latencyPeriod != null) {
            latencyCheckBox.setSelected(true);
            latencySpinner.setLongValue(latencyPeriod / MILLIS_PER_SECOND);
        }
        DirectoryQuota quota = monitor.getQuota();
        if (quota != null) {
            quotaCheckBox.setSelected(true);
            // Bytes to whole megabytes, truncating: 10485760 bytes shows 10, and 1500000 bytes
            // shows 1.
            quotaSpinner.setLongValue(quota.getValue() / BYTES_PER_MEGABYTE);
        }
        String owner = monitor.getOwner();
        if (owner != null) {
            ownerComboBox.setSelectedItem(owner);
            // The owner checkbox is ticked only if the login is among the loaded accounts; an
            // owner missing from the list leaves it clear, so buildMonitor would drop the owner.
            int idx = ((DefaultComboBoxModel) ownerComboBox.getModel()).getIndexOf(owner);
            ownerCheckBox.setSelected(idx != -1);
        }
        addingCheckBox.setSelected(monitor.getMonitorAdding());
        changingCheckBox.setSelected(monitor.getMonitorChanging());
        deletingCheckBox.setSelected(monitor.getMonitorDeleting());
        recursiveCheckBox.setSelected(monitor.getMonitorRecursively());
        nameField.setEnabled(false);
    }

    /**
     * Seconds are multiplied by 1000 for timeout and latency, and megabytes by 1048576 for the
     * quota. isCorrect runs again here, so an invalid form shows its notification once more before
     * the state assertion receives false.
     */
    public DirectoryMonitor buildMonitor() {
        Assert.isValidState(isCorrect(), messages[22]);
        return new DirectoryMonitor(
                nameField.getText(),
                pathnameField.getText(),
                timeoutSpinner.getLongValue() * MILLIS_PER_SECOND,
                addingCheckBox.isSelected(),
                changingCheckBox.isSelected(),
                deletingCheckBox.isSelected(),
                recursiveCheckBox.isSelected(),
                quotaCheckBox.isSelected() ?
                    new DirectoryQuota(quotaSpinner.getLongValue() * BYTES_PER_MEGABYTE)
                    : null,
                latencyCheckBox.isSelected() ?
                    new Long(latencySpinner.getLongValue() * MILLIS_PER_SECOND)
                    : null,
                ownerCheckBox.isSelected() ?
                    ownerComboBox.getSelectedItem().toString()
                    : null);
    }

    /**
     * The name is checked before the pathname, so when both are empty the notification and focus
     * go to the name field. The verifier's failure is caught here and reported in a notification,
     * so callers only see the boolean.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(nameField, messages[19]);
            ComponentVerifier.notEmpty(pathnameField, messages[18]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, messages[20], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private Action createBrowseAction() {
        return new BrowseAction(
                new StringResource(context, messages[23]).toString(),
                '\0', createFileChooser(), pathnameField);
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(
                new StringResource(context, messages[21]).toString());
        // Only directories can be picked, since the result goes into the pathname field.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void applyTexts() {
        nameLabel.setText(new StringResource(context, messages[3]).toString());
        pathnameLabel.setText(new StringResource(context, messages[2]).toString());
        timeoutLabel.setText(new StringResource(context, messages[4]).toString());
        addingCheckBox.setText(new StringResource(context, messages[1]).toString());
        changingCheckBox.setText(new StringResource(context, messages[11]).toString());
        deletingCheckBox.setText(new StringResource(context, messages[6]).toString());
        recursiveCheckBox.setText(new StringResource(context, messages[10]).toString());
        quotaCheckBox.setText(new StringResource(context, messages[9]).toString());
        latencyCheckBox.setText(new StringResource(context, messages[5]).toString());
        ownerCheckBox.setText(new StringResource(context, messages[0]).toString());
        header.setText(
                new StringResource(context, messages[7]).toString(),
                new StringResource(context, messages[8]).toString());
    }

    /**
     * Couples each optional checkbox with its widget, then places the widgets in a MigLayout whose
     * column and row constraints come from the messages table, as do the per-component cell
     * constraints. Components are added in display order, each label before its field, so moving
     * an add call moves the widget on screen.
     */
    private void layoutComponents() {
        new EnablingController(latencyCheckBox, latencySpinner);
        new EnablingController(quotaCheckBox, quotaSpinner);
        new EnablingController(ownerCheckBox, ownerComboBox);
        // No accounts to choose from: the owner option cannot be used
        if (ownerComboBox.getModel().getSize() == 0) {
            ownerCheckBox.setEnabled(false);
            ownerComboBox.setEnabled(false);
        }
        content.setLayout(new MigLayout("", messages[14], messages[17]));
        content.add(nameLabel);
        content.add(nameField, messages[16]);
        content.add(pathnameLabel);
        content.add(pathnameField, messages[15]);
        content.add(browseButton, messages[12]);
        content.add(timeoutLabel);
        content.add(timeoutSpinner, messages[12]);
        content.add(latencyCheckBox);
        content.add(latencySpinner, messages[12]);
        content.add(ownerCheckBox);
        content.add(ownerComboBox, messages[12]);
        content.add(quotaCheckBox);
        content.add(quotaSpinner, messages[12]);
        content.add(addingCheckBox, messages[13]);
        content.add(changingCheckBox, messages[13]);
        content.add(deletingCheckBox, messages[13]);
        content.add(recursiveCheckBox, messages[13]);
    }

    /**
     * A 600-second (ten-minute) timeout with adding, changing and deleting watched; recursion,
     * latency, quota and owner stay off.
     */
    private void applyDefaults() {
        timeoutSpinner.setIntValue(600);
        addingCheckBox.setSelected(true);
        changingCheckBox.setSelected(true);
        deletingCheckBox.setSelected(true);
    }

    // Sorted account logins of the given domain
    private String[] loadOwners(String serverDomain) {
        // The TreeSet also drops duplicate logins, so a login shared by two accounts appears once.
        SortedSet owners = new TreeSet();
        Account[] accounts = new AccountsLookupEvent(context, serverDomain).fire().getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            owners.add(accounts[i].getLogin());
        }
        return (String[]) owners.toArray(new String[owners.size()]);
    }
    /**
     * Only a one-character input gets this extra XOR with 5 before decoding; empty and longer
     * strings pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    // Decodes an encoded string constant in place with a repeating five-value XOR key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0x48 : i % 5 == 1 ? 0x37 : i % 5 == 2 ? 0x9 : i % 5 == 3 ? 0x52 : 0x5;
        }
        return new String(chars).intern();
    }
}
