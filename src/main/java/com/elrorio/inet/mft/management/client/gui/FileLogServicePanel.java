/*
 * A Swing editor for file-log service settings: a directory field with a browse button, plus four
 * radio buttons for the rotation strategy, one of which enables a megabyte spinner.
 * getServiceDescriptor builds a FileLogServiceDescriptor from the widget state, converting
 * megabytes to bytes. setServiceDescriptor loads one back, dividing by the same factor. Label keys
 * live in static fields filled by the static block. Strategy names share one array with layout
 * constraints and other texts. ToggleEnabler is created with this panel and listens to the size
 * button, and the static getters expose that button and the spinner.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

final class FileLogServicePanel extends JPanel implements ServiceEditor {

    private final EventContext context;
    private final JLabel titleLabel;
    private final JTextField directoryField;
    private final JButton browseButton;
    private final JLabel strategyLabel;
    private final JRadioButton noRotateButton;
    private final JRadioButton dailyButton;
    private final JRadioButton weeklyButton;
    private final JRadioButton sizeButton;
    /**
     * Size limit in megabytes, from 1 to 4000, starting at 1 and stepping by 10.
     */
    private final IntegerSpinner sizeSpinner;
    private final JLabel sizeLabel;

    private final static int SPINNER_COLUMNS = 5;
    private final static int SPINNER_VALUE = 1;
    private final static int SPINNER_MIN = 1;
    private final static int SPINNER_MAX = 4000;
    private final static int SPINNER_STEP = 10;
    /**
     * 2^20 = 1048576. The 4000 maximum is 4194304000 bytes, beyond int range, so the conversion
     * relies on the long from getLongValue.
     */
    private final static int BYTES_PER_MB = 1 << 20;

    /**
     * Indices 0 to 3 are the strategy names for weekly, daily, size and no rotation, as mapped in
     * selectedStrategy. 4 and 5 are BorderLayout constraints, 6 is a prefix for the size label,
     * and 7 is the toString text.
     */
    private static final String[] strategyNames;

    public FileLogServicePanel(EventContext context) {
        super();
        int flag = FlowControl.flag;
        Assert.notNull(context);
        this.context = context;
        titleLabel = new MarkedLabel();
        // Starts with defaultDirectory until setServiceDescriptor overwrites it.
        directoryField = new JTextField(defaultDirectory);
        // The field is handed to the browse action together with a directories-only chooser. The
        // mnemonic is the first character of its resolved resource.
        browseButton = new JButton(new BrowseAction(
            new StringResource(this.context, browseButtonKey).toString(),
            new StringResource(this.context, browseMnemonicKey).toString().charAt(0),
            createFileChooser(), directoryField));
        strategyLabel = new JLabel();
        noRotateButton = new JRadioButton();
        dailyButton = new JRadioButton();
        weeklyButton = new JRadioButton();
        sizeButton = new JRadioButton();
        sizeSpinner = new IntegerSpinner(SPINNER_MIN, SPINNER_MAX, SPINNER_VALUE, SPINNER_STEP);
        sizeSpinner.setColumns(SPINNER_COLUMNS);
        sizeLabel = new JLabel();
        initTexts();
        initLayout();
        if (AbstractEvent.dispatchDepth != 0) {
            flag++;
            FlowControl.flag = flag;
        }
    }

    /**
     * The descriptor must be a FileLogServiceDescriptor, or the cast in setServiceDescriptor
     * throws ClassCastException.
     */
    public FileLogServicePanel(EventContext context, FileLogServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    /**
     * Callers can check this before calling setServiceDescriptor, whose cast accepts only this
     * type.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileLogServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // The spinner's megabytes are scaled to bytes, for example 10 becomes 10485760.
        return new FileLogServiceDescriptor(directoryField.getText(), selectedStrategy(),
            sizeSpinner.getLongValue() * BYTES_PER_MB);
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        FileLogServiceDescriptor fileLog
            = (FileLogServiceDescriptor)descriptor;
        directoryField.setText(fileLog.getDirectory());
        // A name that matches none of the four leaves the current selection as it was.
        selectStrategy(fileLog.getStrategyName());
        // Integer division drops the remainder. A stored 1572864 bytes shows as 1, and is saved
        // back as 1048576.
        sizeSpinner.setLongValue(fileLog.getFileSize() / BYTES_PER_MB);
    }

    public void destroy() {
    }

    /**
     * Only the directory is verified. On failure a notification shows the message, focus moves to
     * the reported component, and false is returned.
     */
    public boolean isCorrect() {
        try {
            ComponentVerifier.notEmpty(directoryField,
                new StringResource(context, directoryRequiredKey).toString());
            return true;
        } catch (VerificationException ve) {
            // errorTitleKey goes to Notification as is, unlike the keys resolved through
            // StringResource.
            new Notification(context,
                errorTitleKey, ve.getMessage()).show();
            ve.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strategyNames[7];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        // Directories only, to match the field this chooser fills.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return fileChooser;
    }

    private void initTexts() {
        titleLabel.setText(new StringResource(context, titleLabelKey).toString());
        strategyLabel.setText(new StringResource(context, strategyLabelKey).toString());
        noRotateButton.setText(new StringResource(context, noRotateKey).toString());
        dailyButton.setText(new StringResource(context, dailyKey).toString());
        weeklyButton.setText(new StringResource(context, weeklyKey).toString());
        sizeButton.setText(new StringResource(context, sizeKey).toString());
        // strategyNames[6] is placed in front of the resolved size label text.
        sizeLabel.setText(strategyNames[6] +
            new StringResource(context, sizeLabelKey).toString());
    }

    private void initLayout() {
        // noRotateButton starts selected and the size button's state does not change here, so its
        // listener has no reason to fire. The spinner is therefore disabled explicitly to match.
        sizeButton.addChangeListener(new ToggleEnabler(this));
        ButtonGroup group = new ButtonGroup();
        group.add(noRotateButton);
        group.add(dailyButton);
        group.add(weeklyButton);
        group.add(sizeButton);
        noRotateButton.setSelected(true);
        sizeSpinner.setEnabled(false);
        setLayout(new BorderLayout());
        // The main panel scrolls in the strategyNames[5] region, with the empty button row in
        // strategyNames[4].
        add(new JScrollPane(createMainPanel()), strategyNames[5]);
        add(createButtonPanel(), strategyNames[4]);
    }

    private JPanel createMainPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(titleLabel, directoryField, browseButton);
        JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        radioPanel.add(noRotateButton);
        radioPanel.add(dailyButton);
        radioPanel.add(weeklyButton);
        radioPanel.add(sizeButton);
        radioPanel.add(sizeSpinner);
        radioPanel.add(sizeLabel);
        panel.add(strategyLabel, new GBC()
            .setGridX(0).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST).setInsets(12, 0, 0, 0));
        panel.add(radioPanel, new GBC()
            .setGridX(1).setGridY(1).setAnchor(GridBagConstraints.NORTHWEST)
            .setInsets(12, 5, 0, 0).setWeightX(1.0));
        panel.finish();
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanel() {
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    /**
     * The group allows at most one selection, and when none of the first three buttons is selected
     * the size strategy is returned.
     */
    private String selectedStrategy() {
        if (noRotateButton.isSelected()) {
            return strategyNames[3];
        } else if (dailyButton.isSelected()) {
            return strategyNames[1];
        } else if (weeklyButton.isSelected()) {
            return strategyNames[0];
        } else {
            return strategyNames[2];
        }
    }

    /**
     * Calls equals on the argument, so a null name throws NullPointerException. When
     * FlowControl.flag is zero, the method returns after the first match.
     */
    private void selectStrategy(String strategyName) {
        int flag = FlowControl.flag;
        if (strategyName.equals(strategyNames[3])) {
            noRotateButton.setSelected(true);
            if (flag == 0) {
                return;
            }
        }
        if (strategyName.equals(strategyNames[1])) {
            dailyButton.setSelected(true);
            if (flag == 0) {
                return;
            }
        }
        if (strategyName.equals(strategyNames[0])) {
            weeklyButton.setSelected(true);
            if (flag == 0) {
                return;
            }
        }
        if (strategyName.equals(strategyNames[2])) {
            sizeButton.setSelected(true);
        }
    }

    /**
     * Looked up through StringResource when texts are built. defaultDirectory is used directly as
     * the initial field text.
     */
    private final static String browseButtonKey;
    private final static String browseMnemonicKey;
    private final static String directoryRequiredKey;
    private final static String errorTitleKey;
    private final static String chooserTitleKey;
    private final static String titleLabelKey;
    private final static String strategyLabelKey;
    private final static String noRotateKey;
    private final static String dailyKey;
    private final static String weeklyKey;
    private final static String sizeKey;
    private final static String sizeLabelKey;
    private static final String defaultDirectory;

    static {
        // Entries are collected in a local array and stored in strategyNames only after all eight
        // are set, as a static final field may be assigned once.
        String[] names = new String[8];
        browseButtonKey =
            decode(decode(""));
        browseMnemonicKey =
            decode(decode(""));
        directoryRequiredKey =
            decode(decode(""));
        errorTitleKey =
            decode(decode(""));
        chooserTitleKey =
            decode(decode(""));
        titleLabelKey =
            decode(decode(""));
        strategyLabelKey =
            decode(decode(""));
        noRotateKey =
            decode(decode(""));
        dailyKey =
            decode(decode(""));
        weeklyKey =
            decode(decode(""));
        sizeKey =
            decode(decode(""));
        sizeLabelKey =
            decode(decode(""));
        defaultDirectory =
            decode(decode(""));
        names[0] = decode(decode(""));
        names[1] = decode(decode(""));
        names[2] = decode(decode(""));
        names[3] = decode(decode(""));
        names[4] = decode(decode(""));
        names[5] = decode(decode(""));
        names[6] = decode(decode(""));
        names[7] = decode(decode(""));
        strategyNames = names;
    }

    /**
     * Package-level static accessors that take the panel as an argument, for the size button and
     * its spinner.
     */
    static JRadioButton getSizeButton(FileLogServicePanel panel) {
        return panel.sizeButton;
    }

    static IntegerSpinner getSizeSpinner(FileLogServicePanel panel) {
        return panel.sizeSpinner;
    }

    // Decodes an obfuscated string constant.
    private static char[] decode(String s) {
        // Only a one-character input is changed here; the other overload then applies its five-key
        // positional XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 'r');
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XOR key cycles by index mod 5, and the interned result lets equal texts share one
        // String.
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] =
                (char)(chars[i] ^ (i % 5 == 0 ? 't' : (i % 5 == 1 ? ']' : (i % 5 == 2 ? '_' :
                                                                           (i % 5 == 3 ? 'J' : 'r')))));
        }
        return new String(chars).intern();
    }

}
