package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Edits an FTP resource descriptor through a scrolling form with a test button below it.
 * Construction creates every component, sets their texts through StringResource, links checkboxes
 * to the components they govern and lays out the form; the descriptor constructor then fills the
 * form through setDescriptor. getDescriptor builds a new FtpResourceDescriptor from the current
 * form, turning minute values into milliseconds, and setDescriptor does the reverse. The static
 * labels array supplies both text keys and layout constraint strings by index, and isCorrect
 * should pass before getDescriptor's result is used.
 */
final class FtpResourcePanel extends ContextPanel implements ResourceEditor {

	private final JLabel nameLabel = new MarkedLabel();
	private final JTextField nameField = new JTextField(20);
	private final JLabel hostLabel;
	private final JTextField hostField;
	private final JLabel portLabel;
	private final PortSpinner portSpinner;
	private final JLabel connectionTypeLabel;
	private final JComboBox connectionTypeCombo;
	private final JCheckBox keyCheckBox;
	private final JComboBox keyCombo;
	private final JLabel usernameLabel;
	private final JTextField usernameField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JCheckBox anonymousCheckBox;
	private final JCheckBox passiveCheckBox;
	private final JLabel timeoutLabel;
	private final IntegerSpinner timeoutSpinner;
	private final JLabel timeoutUnitLabel;
	private final JButton actionButton;
	private final JCheckBox logCheckBox;
	private final JTextField logDirectoryField;
	private final JButton logBrowseButton;
	private final JCheckBox timeToLiveCheckBox;
	private final IntegerSpinner timeToLiveSpinner;
	private final JLabel timeToLiveLabel;
	/**
	 * 1000 * 60 = 60000; minute values from the spinners are multiplied by it in getDescriptor and
	 * divided by it in setDescriptor.
	 */
	private static final long MILLIS_PER_MINUTE = 1000 * 60;
	/**
	 * The port the spinner starts on before any descriptor is applied.
	 */
	private static final int DEFAULT_PORT = 21;
	/**
	 * Index 0 and 1 serve as BorderLayout positions, 25 and 26 as MigLayout column and row
	 * constraints, 22 to 24, 27 and 28 as component constraints, 17, 18, 20 and 21 as validation
	 * messages, 19 as the error title and 2 as the toString text; the others are passed through
	 * StringResource.
	 */
	private static final String[] labels;

	private static char[] toXorChars(
		String str)
	{
		char[] characters = str.toCharArray();
		// Only one-character strings are XORed, here with 125; others are returned as their plain
		// char arrays.
		if (characters.length == 1) characters[0] ^= (char)125;
		return characters;
	}

	// Decodes characters obfuscated with a repeating five-value XOR key.
	private static String fromXorChars(
		char[] characters)
	{
		char[] converted = characters;
		// Changes the array in place, with the key value cycling by i % 5.
		for (int i=0, n=characters.length; i<n; i++)
			converted[i] ^= (char)((i % 5) == 0 ? 2 : (((i % 5) == 1 ? 115 : ((i % 5 == 2) ? 11 : ((i % 5 == 3) ? 118 : 125)))));
		return new String(converted).intern();
	}

	static {
		labels = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
	}
	public FtpResourcePanel(
		EventContext ec,
		String[] keys,
		FtpResourceDescriptor descriptor)
	{
		// Builds the form with a read-only name field, then copies the descriptor into it.
		this(ec, keys, false);
		setDescriptor(descriptor);
	}

	public FtpResourcePanel(
		EventContext ec,
		String[] keys,
		boolean editable)
	{
		super(ec);
		nameField.setEditable(editable);
		hostLabel = new MarkedLabel();
		hostField = new JTextField(20);
		portLabel = new JLabel();
		// Ports are limited to 1 through 65535, starting at DEFAULT_PORT.
		portSpinner = new PortSpinner(1, 65535, DEFAULT_PORT);
		connectionTypeLabel = new JLabel();
		connectionTypeCombo = new JComboBox(FtpResourceDescriptor.ALL_TYPES);
		// Starts on the first entry of FtpResourceDescriptor.ALL_TYPES.
		connectionTypeCombo.setSelectedIndex(0);
		keyCheckBox = new JCheckBox();
		keyCombo = new JComboBox(keys);
		// With no keys to choose from, both key controls are disabled, and setDescriptor then
		// skips the key because it checks keyCheckBox.isEnabled().
		if (keys.length == 0)
		{
			keyCheckBox.setEnabled(false);
			keyCombo.setEnabled(false);
		}
		usernameLabel = new MarkedLabel();
		usernameField = new JTextField(20);
		passwordLabel = new JLabel();
		passwordField = new JPasswordField(20);
		anonymousCheckBox = new JCheckBox();
		anonymousCheckBox.setSelected(false);
		timeoutLabel = new JLabel();
		timeoutSpinner = new IntegerSpinner(0, 60, 1, 1);
		timeoutUnitLabel = new JLabel();
		passiveCheckBox = new JCheckBox();
		// Passive mode starts switched on in a new form.
		passiveCheckBox.setSelected(true);
		actionButton = new JButton(new FtpTestAction(context, this));
		logCheckBox = new JCheckBox();
		logDirectoryField = new JTextField(10);
		// The browse button takes its text from labels[29], its mnemonic from the first character
		// of the resolved labels[30], and is given a directory-only chooser and logDirectoryField.
		logBrowseButton = new JButton(new BrowseAction(new StringResource(context, labels[29]).toString(), new StringResource(context,
			labels[30]).toString().charAt(0), createFileChooser(), logDirectoryField));
		timeToLiveCheckBox = new JCheckBox();
		timeToLiveSpinner = new IntegerSpinner(1, 120, 1, 10);
		timeToLiveLabel = new JLabel();
		// The time-to-live link is made here, while the other checkbox links are made in
		// initControllers.
		new EnablingController(timeToLiveCheckBox, timeToLiveSpinner);
		initLabels();
		initControllers();
		layoutComponents();
		// Bumps the shared event counter when the flag is set.
		if (DebugFlags.active)
			AbstractEvent.count++;
	}

	public boolean supports(
		ResourceDescriptor descriptor)
	{
		return descriptor instanceof FtpResourceDescriptor;
	}
    public ResourceDescriptor getDescriptor() {
        // Example: a timeout of 5 gives 5 * 60000 = 300000 ms, and a time to live of 10 gives a
        // Long of 600000. With anonymous selected the username and password are null; the key, log
        // directory and time to live are null unless their own checkbox is selected.
        return new FtpResourceDescriptor(nameField.getText(), hostField.getText(), portSpinner.getIntValue(), connectionTypeCombo.getSelectedItem().toString(), anonymousCheckBox.isSelected() ? null : usernameField.getText(), anonymousCheckBox.isSelected() ? null : new String(passwordField.getPassword()), passiveCheckBox.isSelected(), anonymousCheckBox.isSelected(), (timeoutSpinner.getLongValue()*MILLIS_PER_MINUTE), keyCheckBox.isSelected() ? keyCombo.getSelectedItem().toString() : null, logCheckBox.isSelected() ? logDirectoryField.getText() : null, timeToLiveCheckBox.isSelected() ? new Long(timeToLiveSpinner.getLongValue()*MILLIS_PER_MINUTE) : null);
    }

	public void setDescriptor(
		ResourceDescriptor r)
	{
		// The cast throws ClassCastException for any other descriptor type; supports can be
		// checked first.
		FtpResourceDescriptor descriptor = (FtpResourceDescriptor)r;
		nameField.setText(descriptor.getName());
        hostField.setText(descriptor.getHost());
        portSpinner.setIntValue(descriptor.getPort());
        connectionTypeCombo.setSelectedItem(descriptor.getConnectionType());
        passiveCheckBox.setSelected(descriptor.getPassive());
       	// When getUsingCredentials is false the stored username and password are copied in and
       	// both fields are enabled; otherwise only the anonymous box is checked and the fields keep
       	// their current text.
       	if (!descriptor.getUsingCredentials())
		{
			usernameField.setText(descriptor.getUsername());
			passwordField.setText(descriptor.getPassword());
			anonymousCheckBox.setSelected(false);
			usernameField.setEnabled(true);
			passwordField.setEnabled(true);
			if (DebugFlags.active) anonymousCheckBox.setSelected(true);
		}
        else
        	anonymousCheckBox.setSelected(true);
        // Integer division truncates, so 90000 ms shows as 1 minute and anything under 60000 shows
        // as 0.
        timeoutSpinner.setLongValue(descriptor.getTimeout()/MILLIS_PER_MINUTE);
        // A key is applied only while the key controls are enabled and the descriptor's key passes
        // StringTools.isValidString.
        if (keyCheckBox.isEnabled() && StringTools.isValidString(descriptor.getKey()))
        {
        	keyCheckBox.setSelected(true);
            keyCombo.setSelectedItem(descriptor.getKey());
        }
        String logDirectory = descriptor.getLogDirectory();
        // The log box is selected only for a valid directory string, but the field receives the
        // value either way.
        logCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);
		// A null time to live clears the box and resets the spinner to 1; otherwise the stored
		// milliseconds are shown in whole minutes, so 600000 becomes 10.
		timeToLiveCheckBox.setSelected(descriptor.getTimeToLive() != null);
        timeToLiveSpinner.setLongValue(descriptor.getTimeToLive() != null ? descriptor.getTimeToLive().longValue()/MILLIS_PER_MINUTE : 1);
        // Asks Swing to lay the panel out again now that its contents have changed.
        revalidate();
    }

	public boolean isCorrect() {
		try {
			// Checks run in order and stop at the first empty field: name, host, then the username
			// unless anonymous is selected, then the log directory when logging is on.
			ComponentVerifier.notEmpty(nameField, labels[21]);
			ComponentVerifier.notEmpty(hostField, labels[17]);
			if (!anonymousCheckBox.isSelected()) ComponentVerifier.notEmpty(usernameField, labels[20]);
			if (logCheckBox.isSelected()) ComponentVerifier.notEmpty(logDirectoryField, labels[18]);
			return true;
		} catch (VerificationException e) {
			// The messages are labels entries used as they stand, not resolved through
			// StringResource; focus then moves to the failing field.
			new Notification(context, labels[19], e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	@Override
	public String toString() {
		return labels[2];
	}

	private JFileChooser createFileChooser()
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(new StringResource(context, labels[31]).toString());
		// The chooser accepts only directories.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return fileChooser;
	}

	private void initLabels()
	{
		nameLabel.setText(new StringResource(context, labels[6]).toString());
		hostLabel.setText(new StringResource(context, labels[12]).toString());
		portLabel.setText(new StringResource(context, labels[10]).toString());
		connectionTypeLabel.setText(new StringResource(context, labels[14]).toString());
		usernameLabel.setText(new StringResource(context, labels[15]).toString());
		passwordLabel.setText(new StringResource(context, labels[4]).toString());
		timeoutLabel.setText(new StringResource(context, labels[16]).toString());
		timeoutUnitLabel.setText(new StringResource(context, labels[3]).toString());
		anonymousCheckBox.setText(new StringResource(context, labels[13]).toString());
		keyCheckBox.setText(new StringResource(context, labels[11]).toString());
		passiveCheckBox.setText(new StringResource(context, labels[9]).toString());
		logCheckBox.setText(new StringResource(context, labels[7]).toString());
		timeToLiveCheckBox.setText(new StringResource(context, labels[8]).toString());
		timeToLiveLabel.setText(new StringResource(context, labels[5]).toString());
	}

	private void initControllers() {
		// Links the anonymous checkbox to both credential fields, and the key and log checkboxes
		// to their own inputs.
		new DisablingController(anonymousCheckBox, new JComponent[] { usernameField, passwordField });
		new EnablingController(keyCheckBox, keyCombo);
		new EnablingController(logCheckBox, logDirectoryField, logBrowseButton);
	}

	private void layoutComponents()
	{
		setLayout(new BorderLayout());
		// The scrolling form goes in the BorderLayout position named by labels[0] and the button
		// row in the one named by labels[1].
		add(new JScrollPane(createFormPanel()), labels[0]);
		add(createButtonPanel(), labels[1]);
	}

	private JPanel createFormPanel() {
		// MigLayout gets empty layout constraints, column constraints from labels[26] and row
		// constraints from labels[25].
		JPanel formPanel = new JPanel(new MigLayout("", labels[26], labels[25]));
		formPanel.add(nameLabel);
		formPanel.add(nameField, labels[23]);
		formPanel.add(hostLabel);
		formPanel.add(hostField, labels[23]);
		formPanel.add(portLabel);
		formPanel.add(portSpinner, labels[22]);
		formPanel.add(connectionTypeLabel);
		formPanel.add(connectionTypeCombo, labels[22]);
		formPanel.add(timeoutLabel);
		formPanel.add(UITools.createPanel(new JComponent[] { timeoutSpinner, timeoutUnitLabel }), labels[24]);
		formPanel.add(usernameLabel);
		formPanel.add(usernameField, labels[23]);
		formPanel.add(passwordLabel);
		formPanel.add(passwordField, labels[23]);
		formPanel.add(keyCheckBox);
		formPanel.add(keyCombo, labels[22]);
		// Because this runs during construction, a new form starts with time to live switched on;
		// setDescriptor later sets the box from the descriptor.
		timeToLiveCheckBox.setSelected(true);
		formPanel.add(timeToLiveCheckBox);
		formPanel.add(UITools.createPanel(new JComponent[] { timeToLiveSpinner, timeToLiveLabel }), labels[24]);
		formPanel.add(logCheckBox);
		formPanel.add(logDirectoryField, labels[27]);
		formPanel.add(logBrowseButton, labels[24]);
		formPanel.add(anonymousCheckBox, labels[28]);
		formPanel.add(passiveCheckBox, labels[28]);
		return formPanel;
	}

	private JPanel createButtonPanel() {
		// The test button is placed left-aligned, with 12 pixels of empty space above it.
		JPanel buttonPanel = UITools.createButtonsPanel(new JButton[] { actionButton }, SwingConstants.LEFT);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
		return buttonPanel;
	}
}
