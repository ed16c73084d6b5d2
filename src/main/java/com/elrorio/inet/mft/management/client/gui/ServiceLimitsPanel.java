/*
 * Lets an administrator edit the service limits of one domain in a Swing panel. The constructor
 * copies the limit descriptors found on the given DomainDescriptor into fields, builds one
 * checkbox per limit with one to three IntegerSpinner controls, lays them out in a tab plus a
 * button row, and then calls updateControls to load the fields into the controls. Data moves
 * between the two sides through three methods: updateControls writes fields to controls, while
 * getServiceDescriptors and updateDescriptors read the controls back. The limit fields are the
 * state these methods share, and a null field means that limit is switched off. Values are shown
 * in megabytes, days and minutes, and are converted to bytes and milliseconds on the way out and
 * back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.BoxController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * A tree item whose state is split between the descriptor fields and the Swing controls. Callers
 * keep the two in step by calling updateDescriptors after the user edits and updateControls after
 * the fields change.
 */
public final class ServiceLimitsPanel extends IdentifiedTreeItem2 {

    /**
     * Resource keys that setLabelTexts passes to StringResource. They are computed once when the
     * class initialises, so each later lookup reuses the same interned string.
     */
    private static final String maxConcurrentConnectionsKey = xorDecode(toXorChars(""));
    private static final String maxIpConnectionsKey = xorDecode(toXorChars(""));
    private static final String maxFileUploadSizeKey = xorDecode(toXorChars(""));
    private static final String maxFileDownloadSizeKey = xorDecode(toXorChars(""));
    private static final String maxSessionUploadsKey = xorDecode(toXorChars(""));
    private static final String maxSessionDownloadsKey = xorDecode(toXorChars(""));
    private static final String maxUploadsKey = xorDecode(toXorChars(""));
    private static final String maxDownloadsKey = xorDecode(toXorChars(""));
    private static final String maxTransfersKey = xorDecode(toXorChars(""));
    private static final String restoringTimeoutKey = xorDecode(toXorChars(""));
    private static final String timeoutKey = xorDecode(toXorChars(""));
    private static final String periodKey = xorDecode(toXorChars(""));
    private static final String periodUnitKey = xorDecode(toXorChars(""));
    private static final String accountAuthorizationKey = xorDecode(toXorChars(""));
    private static final String ipAuthorizationKey = xorDecode(toXorChars(""));

	/**
	 * Shared strings indexed by position: entries 0 to 4 are MigLayout constraints used in
	 * createFieldsPanel, 5 places the button panel, 6 is the item's display text, and 7 and 8 are
	 * resource keys for labels. Reordering the entries changes layout and labels at once.
	 */
	private static final String[] texts = {
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
	};
    /**
     * One icon instance is loaded when the class initialises and shared by every panel through
     * getIcon.
     */
    private static final Icon icon = new ImageIcon(ServiceLimitsPanel.class.getResource(xorDecode(toXorChars(""))), "");

    /**
     * 1024 * 1024 = 1,048,576 bytes. Spinners hold whole megabytes and descriptors hold bytes, so
     * every size crosses this factor in one direction or the other.
     */
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Working copies of the domain's limits. Each is non-null exactly when its limit is active;
     * updateControls turns that state into the checkbox state, and updateDescriptors rebuilds it
     * from the checkboxes.
     */
    private MaxConcurrentConnectionsServiceDescriptor maxConcurrentConnectionsDescriptor;
    private MaxIPConnectionsServiceDescriptor maxIpConnectionsDescriptor;
    private MaxSessionDownloadsServiceDescriptor maxSessionDownloadsDescriptor;
    private MaxSessionUploadsServiceDescriptor maxSessionUploadsDescriptor;
    private MaxFileDownloadSizeServiceDescriptor maxFileDownloadSizeDescriptor;
    private MaxFileUploadSizeServiceDescriptor maxFileUploadSizeDescriptor;
    private MaxUploadsServiceDescriptor maxUploadsDescriptor;
    private MaxDownloadsServiceDescriptor maxDownloadsDescriptor;
    private MaxTransfersServiceDescriptor maxTransfersDescriptor;
    private AccountAuthorizationServiceDescriptor accountAuthorizationDescriptor;
    private IPAuthorizationServiceDescriptor ipAuthorizationDescriptor;

    /**
     * Each limit has one checkbox and one or more spinners, plus labels for units where needed.
     * The spinners only matter while their checkbox is selected, because the descriptor builders
     * read a spinner only inside the matching isSelected branch.
     */
    private final JCheckBox maxConcurrentConnectionsBox;
    private final IntegerSpinner maxConcurrentConnectionsSpinner;
    private final JCheckBox maxIpConnectionsBox;
    private final IntegerSpinner maxIpConnectionsSpinner;
    private final JCheckBox maxSessionDownloadsBox;
    private final IntegerSpinner maxSessionDownloadsSpinner;
    private final JCheckBox maxSessionUploadsBox;
    private final IntegerSpinner maxSessionUploadsSpinner;
    private final JCheckBox maxFileDownloadSizeBox;
    private final IntegerSpinner maxFileDownloadSizeSpinner;
    private final JLabel maxFileDownloadSizeLabel;
    private final JCheckBox maxFileUploadSizeBox;
    private final IntegerSpinner maxFileUploadSizeSpinner;
    private final JLabel maxFileUploadSizeLabel;
    private final JCheckBox maxUploadsBox;
    private final IntegerSpinner maxUploadsVolumeSpinner;
    private final JLabel maxUploadsVolumeLabel;
    private final IntegerSpinner maxUploadsPeriodSpinner;
    private final JLabel maxUploadsPeriodLabel;
    private final JCheckBox maxDownloadsBox;
    private final IntegerSpinner maxDownloadsVolumeSpinner;
    private final JLabel maxDownloadsVolumeLabel;
    private final IntegerSpinner maxDownloadsPeriodSpinner;
    private final JLabel maxDownloadsPeriodLabel;
    private final JCheckBox maxTransfersBox;
    private final IntegerSpinner maxTransfersVolumeSpinner;
    private final JLabel maxTransfersVolumeLabel;
    private final IntegerSpinner maxTransfersPeriodSpinner;
    private final JLabel maxTransfersPeriodLabel;
    private final JCheckBox accountAuthorizationBox;
    private final IntegerSpinner accountAuthorizationAttemptsSpinner;
    private final JLabel accountAuthorizationAttemptsLabel;
    private final IntegerSpinner accountAuthorizationTimeoutSpinner;
    private final JLabel accountAuthorizationTimeoutLabel;
    private final IntegerSpinner accountAuthorizationRestoringSpinner;
    private final JLabel accountAuthorizationRestoringLabel;
    private final JCheckBox ipAuthorizationBox;
    private final IntegerSpinner ipAuthorizationAttemptsSpinner;
    private final JLabel ipAuthorizationAttemptsLabel;
    private final IntegerSpinner ipAuthorizationTimeoutSpinner;
    private final JLabel ipAuthorizationTimeoutLabel;
    private final IntegerSpinner ipAuthorizationRestoringSpinner;
    private final JLabel ipAuthorizationRestoringLabel;
    /**
     * The same two Action objects back both the buttons and the popup menu items. A change to an
     * action's enabled state or name therefore shows up in both places.
     */
    private final Action primaryAction;
    private final Action secondaryAction;

    public static boolean eventFlag;

    /**
     * Field assignments, label texts and layout must all be done before updateControls runs at the
     * end, because updateControls both reads the descriptor fields and writes to every spinner.
     */
    public ServiceLimitsPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        boolean flag = eventFlag;
        // The lookup is by descriptor class, and the result is cast to that class. A domain
        // without this limit gives null here, which leaves the checkbox unselected once
        // updateControls runs.
        maxConcurrentConnectionsDescriptor = (MaxConcurrentConnectionsServiceDescriptor) descriptor.findServiceDescriptor(MaxConcurrentConnectionsServiceDescriptor.class);
        maxConcurrentConnectionsBox = new JCheckBox();
        // The fourth argument, 100, equals the default that updateControls puts into this spinner
        // when no descriptor exists. Keep the two in step if either one changes.
        maxConcurrentConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        // The controller is built from the checkbox and the spinners of the same limit, and the
        // instance is not kept in any field.
        new EnablingController(maxConcurrentConnectionsBox, maxConcurrentConnectionsSpinner);
        maxIpConnectionsDescriptor = (MaxIPConnectionsServiceDescriptor) descriptor.findServiceDescriptor(MaxIPConnectionsServiceDescriptor.class);
        maxIpConnectionsBox = new JCheckBox();
        maxIpConnectionsSpinner = new IntegerSpinner(0L, 1000L, 1L, 100L);
        new EnablingController(maxIpConnectionsBox, maxIpConnectionsSpinner);
        maxSessionDownloadsDescriptor = (MaxSessionDownloadsServiceDescriptor) descriptor.findServiceDescriptor(MaxSessionDownloadsServiceDescriptor.class);
        maxSessionDownloadsBox = new JCheckBox();
        maxSessionDownloadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(maxSessionDownloadsBox, maxSessionDownloadsSpinner);
        maxSessionUploadsDescriptor = (MaxSessionUploadsServiceDescriptor) descriptor.findServiceDescriptor(MaxSessionUploadsServiceDescriptor.class);
        maxSessionUploadsBox = new JCheckBox();
        maxSessionUploadsSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        new EnablingController(maxSessionUploadsBox, maxSessionUploadsSpinner);
        maxFileDownloadSizeDescriptor = (MaxFileDownloadSizeServiceDescriptor) descriptor.findServiceDescriptor(MaxFileDownloadSizeServiceDescriptor.class);
        maxFileDownloadSizeBox = new JCheckBox();
        maxFileDownloadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        maxFileDownloadSizeLabel = new JLabel();
        new EnablingController(maxFileDownloadSizeBox, maxFileDownloadSizeSpinner);
        maxFileUploadSizeDescriptor = (MaxFileUploadSizeServiceDescriptor) descriptor.findServiceDescriptor(MaxFileUploadSizeServiceDescriptor.class);
        maxFileUploadSizeBox = new JCheckBox();
        maxFileUploadSizeSpinner = new IntegerSpinner(0L, 1000L, 10L, 100L);
        maxFileUploadSizeLabel = new JLabel();
        new EnablingController(maxFileUploadSizeBox, maxFileUploadSizeSpinner);
        maxUploadsDescriptor = (MaxUploadsServiceDescriptor) descriptor.findServiceDescriptor(MaxUploadsServiceDescriptor.class);
        maxUploadsBox = new JCheckBox();
        // The volume is in megabytes with an upper bound of 1,000,000. Converted to bytes that is
        // 1,048,576,000,000, which still fits easily in the long passed to the descriptor.
        maxUploadsVolumeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        maxUploadsVolumeLabel = new JLabel();
        // The period spinner gets only three arguments and starts at 1. This matches the 1-day
        // default in updateControls and keeps a reset period of zero out of the spinner's range.
        maxUploadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxUploadsPeriodLabel = new JLabel();
        new EnablingController(maxUploadsBox, maxUploadsVolumeSpinner, maxUploadsPeriodSpinner);
        maxDownloadsDescriptor = (MaxDownloadsServiceDescriptor) descriptor.findServiceDescriptor(MaxDownloadsServiceDescriptor.class);
        maxDownloadsBox = new JCheckBox();
        maxDownloadsVolumeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        maxDownloadsVolumeLabel = new JLabel();
        maxDownloadsPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxDownloadsPeriodLabel = new JLabel();
        new EnablingController(maxDownloadsBox, maxDownloadsVolumeSpinner, maxDownloadsPeriodSpinner);
        maxTransfersDescriptor = (MaxTransfersServiceDescriptor) descriptor.findServiceDescriptor(MaxTransfersServiceDescriptor.class);
        maxTransfersBox = new JCheckBox();
        maxTransfersVolumeSpinner = new IntegerSpinner(0L, 1000000L, 10L, 1000L);
        maxTransfersVolumeLabel = new JLabel();
        maxTransfersPeriodSpinner = new IntegerSpinner(1L, 1000L, 1L);
        maxTransfersPeriodLabel = new JLabel();
        new EnablingController(maxTransfersBox, maxTransfersVolumeSpinner, maxTransfersPeriodSpinner);
        // The upload and download boxes go to one BoxController as a group and the transfers box
        // as another. No field keeps the controller.
        new BoxController(new JCheckBox[] {maxUploadsBox, maxDownloadsBox}, new JCheckBox[] {maxTransfersBox});
        accountAuthorizationDescriptor = (AccountAuthorizationServiceDescriptor) descriptor.findServiceDescriptor(AccountAuthorizationServiceDescriptor.class);
        accountAuthorizationBox = new JCheckBox();
        // Attempts run from 1 to 100 and start at 3, the same value updateControls uses as the
        // default for attempts and for the timeout.
        accountAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        accountAuthorizationAttemptsLabel = new JLabel();
        accountAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        accountAuthorizationTimeoutLabel = new JLabel();
        // Unlike attempts and timeout, the restoring period may be 0 minutes, which is also its
        // default in updateControls.
        accountAuthorizationRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        accountAuthorizationRestoringLabel = new JLabel();
        new EnablingController(accountAuthorizationBox, accountAuthorizationAttemptsSpinner, accountAuthorizationTimeoutSpinner, accountAuthorizationRestoringSpinner);
        ipAuthorizationDescriptor = (IPAuthorizationServiceDescriptor) descriptor.findServiceDescriptor(IPAuthorizationServiceDescriptor.class);
        ipAuthorizationBox = new JCheckBox();
        ipAuthorizationAttemptsSpinner = new IntegerSpinner(1L, 100L, 1L, 3L);
        ipAuthorizationAttemptsLabel = new JLabel();
        ipAuthorizationTimeoutSpinner = new IntegerSpinner(1L, 1000L, 1L, 3L);
        ipAuthorizationTimeoutLabel = new JLabel();
        ipAuthorizationRestoringSpinner = new IntegerSpinner(0L, 1000L, 1L, 0L);
        ipAuthorizationRestoringLabel = new JLabel();
        new EnablingController(ipAuthorizationBox, ipAuthorizationAttemptsSpinner, ipAuthorizationTimeoutSpinner, ipAuthorizationRestoringSpinner);
        // Both actions receive this panel, so they can reach its methods, such as
        // getServiceDescriptors or updateDescriptors, when they run.
        primaryAction = new PrimaryAction(this.context, this);
        secondaryAction = new RunAction(this.context, this);
        // Labels get their text from the context before the panel is built. The tab title comes
        // from toString, which is texts[6].
        setLabelTexts();
        tabbedPane.addTab(toString(), createFieldsPanel());
        // texts[5] is the layout constraint under which the button row is added to the container
        // inherited from the superclass.
        add(createButtonsPanel(), texts[5]);
        // The controls are filled last, after every spinner exists and every descriptor field
        // holds the lookup result.
        updateControls();
        if (flag) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    /**
     * Builds a fresh set of descriptors from the current controls without touching the fields.
     * Only selected limits are included, in a fixed order from connections down to IP
     * authorization. If nothing is selected the result is an empty array.
     */
    public ServiceDescriptor[] getServiceDescriptors() {
        List<ServiceDescriptor> serviceDescriptors = new ArrayList<>();
        if (maxConcurrentConnectionsBox.isSelected()) {
            serviceDescriptors.add(new MaxConcurrentConnectionsServiceDescriptor(
                    maxConcurrentConnectionsSpinner.getIntValue()));
        }
        if (maxIpConnectionsBox.isSelected()) {
            serviceDescriptors.add(new MaxIPConnectionsServiceDescriptor(
                    maxIpConnectionsSpinner.getIntValue()));
        }
        if (maxSessionDownloadsBox.isSelected()) {
            serviceDescriptors.add(new MaxSessionDownloadsServiceDescriptor(
                    maxSessionDownloadsSpinner.getIntValue()));
        }
        if (maxSessionUploadsBox.isSelected()) {
            serviceDescriptors.add(new MaxSessionUploadsServiceDescriptor(
                    maxSessionUploadsSpinner.getIntValue()));
        }
        if (maxFileDownloadSizeBox.isSelected()) {
            // Megabytes become bytes. For example, a spinner value of 5 gives 5 * 1,048,576 =
            // 5,242,880. getLongValue makes this a long multiplication.
            serviceDescriptors.add(new MaxFileDownloadSizeServiceDescriptor(maxFileDownloadSizeSpinner.getLongValue() * MEGABYTE));
        }
        if (maxFileUploadSizeBox.isSelected()) {
            serviceDescriptors.add(new MaxFileUploadSizeServiceDescriptor(maxFileUploadSizeSpinner.getLongValue() * MEGABYTE));
        }
        if (maxUploadsBox.isSelected()) {
            // The reset period goes from days to milliseconds. For example, 2 days gives 2 * 24 *
            // 60 * 60 * 1000 = 172,800,000. The long from getLongValue keeps the whole chain in
            // long arithmetic.
            serviceDescriptors.add(new MaxUploadsServiceDescriptor(maxUploadsVolumeSpinner.getLongValue() * MEGABYTE,
                    maxUploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }
        if (maxDownloadsBox.isSelected()) {
            serviceDescriptors.add(new MaxDownloadsServiceDescriptor(maxDownloadsVolumeSpinner.getLongValue() * MEGABYTE,
                    maxDownloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }
        if (maxTransfersBox.isSelected()) {
            serviceDescriptors.add(new MaxTransfersServiceDescriptor(maxTransfersVolumeSpinner.getLongValue() * MEGABYTE,
                    maxTransfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000));
        }
        if (accountAuthorizationBox.isSelected()) {
            // Timeout and restoring period go from minutes to milliseconds. For example, 3 minutes
            // gives 3 * 60 * 1000 = 180,000, and a restoring value of 0 stays 0.
            serviceDescriptors.add(new AccountAuthorizationServiceDescriptor(accountAuthorizationAttemptsSpinner.getIntValue(),
                    accountAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000,
                    accountAuthorizationRestoringSpinner.getLongValue() * 60 * 1000));
        }
        if (ipAuthorizationBox.isSelected()) {
            serviceDescriptors.add(new IPAuthorizationServiceDescriptor(ipAuthorizationAttemptsSpinner.getIntValue(),
                    ipAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000,
                    ipAuthorizationRestoringSpinner.getLongValue() * 60 * 1000));
        }
        // The array is pre-sized to the list length, so toArray fills and returns that same array.
        return serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()]);
    }

    /**
     * Does the same conversions as getServiceDescriptors, but stores the results in the fields,
     * and unselected limits become null. It does not change the controls. Calling updateControls
     * afterwards restores the same spinner values, because whole megabytes, days and minutes
     * survive the round trip exactly.
     */
    public void updateDescriptors() {
        maxConcurrentConnectionsDescriptor = maxConcurrentConnectionsBox.isSelected()
                ? new MaxConcurrentConnectionsServiceDescriptor(maxConcurrentConnectionsSpinner.getIntValue())
                : null;
        maxIpConnectionsDescriptor = maxIpConnectionsBox.isSelected()
                ? new MaxIPConnectionsServiceDescriptor(maxIpConnectionsSpinner.getIntValue())
                : null;
        maxSessionDownloadsDescriptor = maxSessionDownloadsBox.isSelected()
                ? new MaxSessionDownloadsServiceDescriptor(maxSessionDownloadsSpinner.getIntValue())
                : null;
        maxSessionUploadsDescriptor = maxSessionUploadsBox.isSelected()
                ? new MaxSessionUploadsServiceDescriptor(maxSessionUploadsSpinner.getIntValue())
                : null;
        maxFileDownloadSizeDescriptor = maxFileDownloadSizeBox.isSelected()
                ? new MaxFileDownloadSizeServiceDescriptor(maxFileDownloadSizeSpinner.getLongValue() * MEGABYTE)
                : null;
        maxFileUploadSizeDescriptor = maxFileUploadSizeBox.isSelected()
                ? new MaxFileUploadSizeServiceDescriptor(maxFileUploadSizeSpinner.getLongValue() * MEGABYTE)
                : null;
        maxUploadsDescriptor = maxUploadsBox.isSelected()
                ? new MaxUploadsServiceDescriptor(maxUploadsVolumeSpinner.getLongValue() * MEGABYTE,
                                                  maxUploadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000)
                : null;
        maxDownloadsDescriptor = maxDownloadsBox.isSelected()
                ? new MaxDownloadsServiceDescriptor(maxDownloadsVolumeSpinner.getLongValue() * MEGABYTE,
                                                    maxDownloadsPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000)
                : null;
        maxTransfersDescriptor = maxTransfersBox.isSelected()
                ? new MaxTransfersServiceDescriptor(maxTransfersVolumeSpinner.getLongValue() * MEGABYTE,
                                                    maxTransfersPeriodSpinner.getLongValue() * 24 * 60 * 60 * 1000)
                : null;
        accountAuthorizationDescriptor = accountAuthorizationBox.isSelected()
                ? new AccountAuthorizationServiceDescriptor(
                        accountAuthorizationAttemptsSpinner.getIntValue(),
                        accountAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000,
                        accountAuthorizationRestoringSpinner.getLongValue() * 60 * 1000)
                : null;
        ipAuthorizationDescriptor = ipAuthorizationBox.isSelected()
                ? new IPAuthorizationServiceDescriptor(
                        ipAuthorizationAttemptsSpinner.getIntValue(),
                        ipAuthorizationTimeoutSpinner.getLongValue() * 60 * 1000,
                        ipAuthorizationRestoringSpinner.getLongValue() * 60 * 1000)
                : null;
    }

    /**
     * Copies every descriptor field into its checkbox and spinners. A null field clears the box
     * and puts the spinner back to a default, so controls left over from a previous state do not
     * survive.
     */
    public void updateControls() {
        boolean flag = eventFlag;
        maxConcurrentConnectionsBox.setSelected(maxConcurrentConnectionsDescriptor != null);
        // With no descriptor the spinner is reset to 100, which matches the starting value it was
        // constructed with.
        maxConcurrentConnectionsSpinner.setIntValue(
                maxConcurrentConnectionsDescriptor != null
                        ? maxConcurrentConnectionsDescriptor.getValue()
                        : 100);
        maxIpConnectionsBox.setSelected(maxIpConnectionsDescriptor != null);
        maxIpConnectionsSpinner.setIntValue(
                maxIpConnectionsDescriptor != null
                        ? maxIpConnectionsDescriptor.getValue()
                        : 100);
        maxSessionDownloadsBox.setSelected(maxSessionDownloadsDescriptor != null);
        maxSessionDownloadsSpinner.setIntValue(
                maxSessionDownloadsDescriptor != null
                        ? maxSessionDownloadsDescriptor.getValue()
                        : 100);
        maxSessionUploadsBox.setSelected(maxSessionUploadsDescriptor != null);
        maxSessionUploadsSpinner.setIntValue(
                maxSessionUploadsDescriptor != null
                        ? maxSessionUploadsDescriptor.getValue()
                        : 100);
        maxFileDownloadSizeBox.setSelected(maxFileDownloadSizeDescriptor != null);
        // Bytes go back to megabytes by integer division, which truncates. For example, a
        // descriptor holding 1,500,000 bytes shows as 1, and saving it again gives 1,048,576
        // bytes.
        maxFileDownloadSizeSpinner.setLongValue(
                maxFileDownloadSizeDescriptor != null
                        ? maxFileDownloadSizeDescriptor.getValue() / MEGABYTE
                        : 100L);
        maxFileUploadSizeBox.setSelected(maxFileUploadSizeDescriptor != null);
        maxFileUploadSizeSpinner.setLongValue(
                maxFileUploadSizeDescriptor != null
                        ? maxFileUploadSizeDescriptor.getValue() / MEGABYTE
                        : 100L);
        maxUploadsBox.setSelected(maxUploadsDescriptor != null);
        maxUploadsVolumeSpinner.setLongValue(
                maxUploadsDescriptor != null
                        ? maxUploadsDescriptor.getValue() / MEGABYTE
                        : 1000L);
        // Milliseconds go back to days by dividing by 86,400,000, which fits in an int, and the
        // division truncates. For example, a 36-hour period of 129,600,000 ms shows as 1 day.
        maxUploadsPeriodSpinner.setLongValue(
                maxUploadsDescriptor != null
                        ? maxUploadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000)
                        : 1L);
        maxDownloadsBox.setSelected(maxDownloadsDescriptor != null);
        maxDownloadsVolumeSpinner.setLongValue(
                maxDownloadsDescriptor != null
                        ? maxDownloadsDescriptor.getValue() / MEGABYTE
                        : 1000L);
        maxDownloadsPeriodSpinner.setLongValue(
                maxDownloadsDescriptor != null
                        ? maxDownloadsDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000)
                        : 1L);
        maxTransfersBox.setSelected(maxTransfersDescriptor != null);
        maxTransfersVolumeSpinner.setLongValue(
                maxTransfersDescriptor != null
                        ? maxTransfersDescriptor.getValue() / MEGABYTE
                        : 1000L);
        maxTransfersPeriodSpinner.setLongValue(
                maxTransfersDescriptor != null
                        ? maxTransfersDescriptor.getResetPeriod() / (24 * 60 * 60 * 1000)
                        : 1L);
        accountAuthorizationBox.setSelected(accountAuthorizationDescriptor != null);
        accountAuthorizationAttemptsSpinner.setIntValue(
                accountAuthorizationDescriptor != null
                        ? accountAuthorizationDescriptor.getMaxAttempts()
                        : 3);
        // Milliseconds go back to minutes by truncating division. For example, 90,000 ms shows as
        // 1 minute.
        accountAuthorizationTimeoutSpinner.setLongValue(
                accountAuthorizationDescriptor != null
                        ? accountAuthorizationDescriptor.getMaxTimeout() / (60 * 1000)
                        : 3L);
        accountAuthorizationRestoringSpinner.setLongValue(
                accountAuthorizationDescriptor != null
                        ? accountAuthorizationDescriptor.getRestoringTimeout() / (60 * 1000)
                        : 0L);
        ipAuthorizationBox.setSelected(ipAuthorizationDescriptor != null);
        ipAuthorizationAttemptsSpinner.setIntValue(
                ipAuthorizationDescriptor != null
                        ? ipAuthorizationDescriptor.getMaxAttempts()
                        : 3);
        ipAuthorizationTimeoutSpinner.setLongValue(
                ipAuthorizationDescriptor != null
                        ? ipAuthorizationDescriptor.getMaxTimeout() / (60 * 1000)
                        : 3L);
        ipAuthorizationRestoringSpinner.setLongValue(
                ipAuthorizationDescriptor != null
                        ? ipAuthorizationDescriptor.getRestoringTimeout() / (60 * 1000)
                        : 0L);
        if (AbstractEvent.counter != 0) {
            eventFlag = !flag;
        }
    }

    /**
     * Builds a new popup with the same two actions as the buttons and shows it at the given point
     * relative to the component. Nothing is cached, so each call creates new menu items.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem console = new JMenuItem(primaryAction);
        // Items are set to a plain font derived from their default font, with the size kept.
        console.setFont(console.getFont().deriveFont(Font.PLAIN));
        menu.add(console);
        JMenuItem jConsole = new JMenuItem(secondaryAction);
        jConsole.setFont(jConsole.getFont().deriveFont(Font.PLAIN));
        menu.add(jConsole);
        menu.show(component, x, y);
    }

    /**
     * Returns the same text as toString, which is also the tab title.
     */
    public String getText() {
        return toString();
    }

    /**
     * Returns the icon shared by every instance.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns texts[6], which the tree item, the tab title and getText all use.
     */
    @Override
    public String toString() {
        return texts[6];
    }

    /**
     * Resolves each resource key against the context and sets the result on the matching checkbox
     * or label. Some keys are reused on purpose: the three rate limits share periodKey and
     * periodUnitKey, and the two authorization blocks share timeoutKey, texts[7] and
     * restoringTimeoutKey.
     */
    private void setLabelTexts() {
        maxConcurrentConnectionsBox.setText(new StringResource(context, maxConcurrentConnectionsKey).toString());
        maxIpConnectionsBox.setText(new StringResource(context, maxIpConnectionsKey).toString());
        maxSessionDownloadsBox.setText(new StringResource(context, maxSessionDownloadsKey).toString());
        maxSessionUploadsBox.setText(new StringResource(context, maxSessionUploadsKey).toString());
        maxFileDownloadSizeBox.setText(new StringResource(context, maxFileDownloadSizeKey).toString());
        // Both file size rows show the unit label from texts[8].
        maxFileDownloadSizeLabel.setText(new StringResource(context, texts[8]).toString());
        maxFileUploadSizeBox.setText(new StringResource(context, maxFileUploadSizeKey).toString());
        maxFileUploadSizeLabel.setText(new StringResource(context, texts[8]).toString());
        maxUploadsBox.setText(new StringResource(context, maxUploadsKey).toString());
        // The volume label of each rate limit uses periodKey, and the label after its period
        // spinner uses periodUnitKey.
        maxUploadsVolumeLabel.setText(new StringResource(context, periodKey).toString());
        maxUploadsPeriodLabel.setText(new StringResource(context, periodUnitKey).toString());
        maxDownloadsBox.setText(new StringResource(context, maxDownloadsKey).toString());
        maxDownloadsVolumeLabel.setText(new StringResource(context, periodKey).toString());
        maxDownloadsPeriodLabel.setText(new StringResource(context, periodUnitKey).toString());
        maxTransfersBox.setText(new StringResource(context, maxTransfersKey).toString());
        maxTransfersVolumeLabel.setText(new StringResource(context, periodKey).toString());
        maxTransfersPeriodLabel.setText(new StringResource(context, periodUnitKey).toString());
        accountAuthorizationBox.setText(new StringResource(context, accountAuthorizationKey).toString());
        accountAuthorizationAttemptsLabel.setText(new StringResource(context, timeoutKey).toString());
        accountAuthorizationTimeoutLabel.setText(new StringResource(context, texts[7]).toString());
        accountAuthorizationRestoringLabel.setText(new StringResource(context, restoringTimeoutKey).toString());
        ipAuthorizationBox.setText(new StringResource(context, ipAuthorizationKey).toString());
        ipAuthorizationAttemptsLabel.setText(new StringResource(context, timeoutKey).toString());
        ipAuthorizationTimeoutLabel.setText(new StringResource(context, texts[7]).toString());
        ipAuthorizationRestoringLabel.setText(new StringResource(context, restoringTimeoutKey).toString());
    }

    /**
     * The column and row constraints come from texts[1] and texts[3]. Components are placed in the
     * order they are added, so adding, removing or reordering a line moves every control after it.
     */
    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new MigLayout("", texts[1], texts[3]));
        panel.add(maxConcurrentConnectionsBox);
        // texts[4] is the constraint given to the last component of every row.
        panel.add(maxConcurrentConnectionsSpinner, texts[4]);
        panel.add(maxIpConnectionsBox);
        panel.add(maxIpConnectionsSpinner, texts[4]);
        panel.add(maxSessionDownloadsBox);
        panel.add(maxSessionDownloadsSpinner, texts[4]);
        panel.add(maxSessionUploadsBox);
        panel.add(maxSessionUploadsSpinner, texts[4]);
        panel.add(maxFileDownloadSizeBox);
        panel.add(maxFileDownloadSizeSpinner);
        panel.add(maxFileDownloadSizeLabel, texts[4]);
        panel.add(maxFileUploadSizeBox);
        panel.add(maxFileUploadSizeSpinner);
        panel.add(maxFileUploadSizeLabel, texts[4]);
        panel.add(maxUploadsBox);
        // texts[0] is the constraint on the volume spinner, the second cell in each rate-limit
        // row.
        panel.add(maxUploadsVolumeSpinner, texts[0]);
        panel.add(maxUploadsVolumeLabel);
        panel.add(maxUploadsPeriodSpinner);
        panel.add(maxUploadsPeriodLabel, texts[4]);
        panel.add(maxDownloadsBox);
        panel.add(maxDownloadsVolumeSpinner, texts[0]);
        panel.add(maxDownloadsVolumeLabel);
        panel.add(maxDownloadsPeriodSpinner);
        panel.add(maxDownloadsPeriodLabel, texts[4]);
        panel.add(maxTransfersBox);
        panel.add(maxTransfersVolumeSpinner, texts[0]);
        panel.add(maxTransfersVolumeLabel);
        panel.add(maxTransfersPeriodSpinner);
        panel.add(maxTransfersPeriodLabel, texts[4]);
        panel.add(accountAuthorizationBox);
        // texts[2] is the constraint on the attempts spinner in both authorization rows.
        panel.add(accountAuthorizationAttemptsSpinner, texts[2]);
        panel.add(accountAuthorizationAttemptsLabel);
        panel.add(accountAuthorizationTimeoutSpinner);
        panel.add(accountAuthorizationTimeoutLabel);
        panel.add(accountAuthorizationRestoringSpinner);
        panel.add(accountAuthorizationRestoringLabel, texts[4]);
        panel.add(ipAuthorizationBox);
        panel.add(ipAuthorizationAttemptsSpinner, texts[2]);
        panel.add(ipAuthorizationAttemptsLabel);
        panel.add(ipAuthorizationTimeoutSpinner);
        panel.add(ipAuthorizationTimeoutLabel);
        panel.add(ipAuthorizationRestoringSpinner);
        panel.add(ipAuthorizationRestoringLabel, texts[4]);
        return panel;
    }

    /**
     * Wraps the two actions in buttons and passes them, with the count 2, to UITools to build the
     * row.
     */
    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{
                new JButton(primaryAction),
                new JButton(secondaryAction)
        }, 2);
        // 12 pixels of empty space are added above the buttons, with no padding on the other
        // sides.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Turns a string into a char array that xorDecode changes in place.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        // Only a one-character value gets this extra XOR with 28. Combined with position 0 in
        // xorDecode, which uses 86, the net effect on that character is XOR with 86 ^ 28 = 74.
        // Longer values pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 28);
        }
        return chars;
    }

    // Undoes the string obfuscation using a repeating five-character XOR key.
    private static String xorDecode(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, so the keys
        // repeat every five characters.
        for (int i = 0, length = chars.length; length > i; ++i) {
            int key;
            // For example, index 7 gives 7 % 5 = 2 and so uses key 47, and index 9 falls to the
            // default case and uses 28.
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The string is interned, so equal results share one canonical instance.
        return new String(chars).intern();
    }
}
