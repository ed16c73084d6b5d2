/*
 * Builds a modal Swing dialog where a report's name, description, selected metrics, optional start
 * and end dates and username are entered, and exposes these fields through the ReportView getters
 * and setters. A caller passes a Listener to show; the submit button calls onSubmit, while the
 * cancel button and the window's close box both call onCancel, each passing this view so the
 * listener can read the fields, call one of the show…Error methods or call hide. All label,
 * layout-constraint and resource-key strings come from the STRINGS table, which the static
 * initializer fills before any instance exists.
 */
package com.elrorio.inet.mft.subsystems.reporting.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.elements.SelectableListListener;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.MessageDialog;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import net.miginfocom.swing.MigLayout;

public class ReportDialog implements ReportView {

    private static final Dimension SIZE;

    private static final String DATE_FORMAT_PATTERN;

    private static final String[] STRINGS;

    static {
        // The table holds 34 entries; the constructor and the init helpers read them by fixed
        // index, so adding or removing an entry means renumbering every STRINGS reference below.
        String[] strings = new String[34];
        DATE_FORMAT_PATTERN = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        strings[14] = decode(prepare(""));
        strings[15] = decode(prepare(""));
        strings[16] = decode(prepare(""));
        strings[17] = decode(prepare(""));
        strings[18] = decode(prepare(""));
        strings[19] = decode(prepare(""));
        strings[20] = decode(prepare(""));
        strings[21] = decode(prepare(""));
        strings[22] = decode(prepare(""));
        strings[23] = decode(prepare(""));
        strings[24] = decode(prepare(""));
        strings[25] = decode(prepare(""));
        strings[26] = decode(prepare(""));
        strings[27] = decode(prepare(""));
        strings[28] = decode(prepare(""));
        strings[29] = decode(prepare(""));
        strings[30] = decode(prepare(""));
        strings[31] = decode(prepare(""));
        strings[32] = decode(prepare(""));
        strings[33] = decode(prepare(""));
        STRINGS = strings;
        SIZE = new Dimension(500, 500);
    }

    /**
     * Instance field initializers run after the static block, so STRINGS[33] is already filled
     * when this Resources object is built; every later getString and getChar lookup goes through
     * it.
     */
    private final Resources resources = new Resources(STRINGS[33]);
    private final JDialog dialog;

    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel metricsLabel;
    private final SelectableList<Metrics> metricsList;
    private final JCheckBox startDateBox;
    private final JSpinner startDateSpinner;
    private final JCheckBox endDateBox;
    private final JSpinner endDateSpinner;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Stays null until show is called; the button and window handlers use it without a check, so
     * show must run before the dialog can take input.
     */
    private Listener listener;

    public ReportDialog(Component parent) {
        // The counter is read before the widgets are built; after init, a nonzero value increments
        // AbstractEvent.flowState, and the dialog's own setup does not use either counter.
        int flowState = ReportsPanel.flowState;
        dialog = UITools.createDialog(parent);

        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        metricsLabel = new JLabel();
        // Starts with no entries; setMetrics fills it later.
        metricsList = new SelectableList<Metrics>(new Metrics[0], false);
        startDateBox = new JCheckBox();
        // No minimum or maximum date, and the spinner's arrows step by one day; the editor formats
        // the value with DATE_FORMAT_PATTERN.
        startDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        startDateSpinner.setEditor(new JSpinner.DateEditor(startDateSpinner, DATE_FORMAT_PATTERN));
        endDateBox = new JCheckBox();
        endDateSpinner = new JSpinner(new SpinnerDateModel(new Date(), null, null, Calendar.DAY_OF_YEAR));
        endDateSpinner.setEditor(new JSpinner.DateEditor(endDateSpinner, DATE_FORMAT_PATTERN));
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(3, 20);
        submitButton = new JButton();
        cancelButton = new JButton();

        init();
        if (flowState != 0) {
            int eventState = AbstractEvent.flowState;
            eventState++;
            AbstractEvent.flowState = eventState;
        }
    }

    @Override
    public void show(Listener listener) {
        // The listener must be non-null because the button and window handlers call it directly;
        // it is stored before the dialog is shown because a modal setVisible(true) does not return
        // until the dialog is hidden or disposed.
        Assert.notNull(listener);

        this.listener = listener;
        dialog.setVisible(true);
    }

    @Override
    public void hide() {
        dialog.dispose();
    }

    @Override
    public void showReportExistsError() {
        // The current text of the name field is passed as an argument to the message lookup.
        MessageDialog.showError(dialog, resources.getString(STRINGS[12]),
                resources.getString(STRINGS[13], getName()));
    }

    @Override
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(STRINGS[14]), resources.getString(STRINGS[15]));
    }

    @Override
    public void showBadDatesError() {
        MessageDialog.showError(dialog, resources.getString(STRINGS[25]), resources.getString(STRINGS[24]));
    }

    @Override
    public void showSavingError(Exception e) {
        ExceptionPresenter.show(dialog, resources.getString(STRINGS[32]), e);
    }

    @Override
    public String getName() {
        return nameField.getText();
    }

    @Override
    public void setName(String name) {
        nameField.setText(name);
    }

    @Override
    public String getDescription() {
        return descriptionArea.getText();
    }

    @Override
    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    @Override
    public Date getStartDate() {
        // A null result means the date is unset; the spinner keeps its value while the box is
        // unchecked, but that value is not returned.
        return startDateBox.isSelected() ? (Date) startDateSpinner.getValue() : null;
    }

    @Override
    public void setStartDate(Date startDate) {
        // A non-null date ticks the checkbox and loads the spinner, and the method returns when
        // ReportsPanel.flowState is zero; a null date unticks the box and resets the spinner to
        // now.
        if (startDate != null) {
            startDateBox.setSelected(true);
            startDateSpinner.setValue(startDate);
            if (ReportsPanel.flowState == 0) {
                return;
            }
        }
        startDateBox.setSelected(false);
        startDateSpinner.setValue(new Date());
    }

    @Override
    public Date getEndDate() {
        return endDateBox.isSelected() ? (Date) endDateSpinner.getValue() : null;
    }

    @Override
    public void setEndDate(Date endDate) {
        // Follows the same rule as setStartDate: a non-null date ticks the box and sets the
        // spinner, and a null date unticks it and resets the spinner to now.
        if (endDate != null) {
            endDateBox.setSelected(true);
            endDateSpinner.setValue(endDate);
            if (ReportsPanel.flowState == 0) {
                return;
            }
        }
        endDateBox.setSelected(false);
        endDateSpinner.setValue(new Date());
    }

    @Override
    public String getUsername() {
        return usernameField.getText();
    }

    @Override
    public void setUsername(String username) {
        usernameField.setText(username);
    }

    @Override
    public Metrics[] getMetricses() {
        // Returns only the entries that are currently selected, not every entry in the list.
        return metricsList.getSelected();
    }

    @Override
    public void setMetrics(Metrics[] metrics) {
        // Replaces all entries in the list; the selection flag passed here is true.
        metricsList.set(metrics, true);
    }

    @Override
    public JDialog asJDialog() {
        return dialog;
    }

    private void init() {
        // The content pane must exist before initStrokes, which casts it to JComponent; the cast
        // holds because createContentPane returns a JPanel.
        dialog.setContentPane(createContentPane());
        // Closing the window does not dispose the dialog on its own; windowClosing sends the close
        // to the listener, which decides whether to call hide.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ReportDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        // A null reference centres the dialog on the screen, not on the parent.
        dialog.setLocationRelativeTo(null);

        initStrokes();
        initI18n();
    }

    private Container createContentPane() {
        JPanel contentPane = new JPanel(new BorderLayout(0, 0));

        // Each of the three panels goes into the BorderLayout with a constraint string taken from
        // STRINGS.
        contentPane.add(createDescriptionPanel(), STRINGS[21]);
        contentPane.add(createDataPanel(), STRINGS[20]);
        contentPane.add(createButtonBar(), STRINGS[19]);

        return contentPane;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));

        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());

        return panel;
    }

    private JPanel createDataPanel() {
        // MigLayout places components in the order they are added, so the order of the add calls
        // below, together with their constraint strings, sets the form's grid.
        JPanel panel = new JPanel(new MigLayout(STRINGS[17], STRINGS[27], STRINGS[28]));

        panel.add(nameLabel);
        panel.add(nameField, STRINGS[30]);
        panel.add(descriptionLabel, STRINGS[29]);
        panel.add(new JScrollPane(descriptionArea), STRINGS[30]);
        panel.add(metricsLabel, STRINGS[29]);
        new SelectableListListener(metricsList);
        panel.add(new JScrollPane(metricsList), STRINGS[31]);
        panel.add(startDateBox);
        panel.add(startDateSpinner, STRINGS[26]);
        // Links each date checkbox to its spinner; it sits next to the pair it links.
        Enabler.bind(startDateBox, startDateSpinner);
        panel.add(endDateBox);
        panel.add(endDateSpinner, STRINGS[26]);
        Enabler.bind(endDateBox, endDateSpinner);
        panel.add(usernameLabel);
        panel.add(usernameField, STRINGS[30]);
        panel.setBorder(UITools.createDataBorder());

        return panel;
    }

    private JPanel createButtonBar() {
        // Uses the same layout constraint as the data panel but its own column constraint, and an
        // empty row constraint.
        JPanel panel = new JPanel(new MigLayout(STRINGS[17], STRINGS[18], ""));

        submitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, STRINGS[16]);
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private void submitButtonActionPerformed() {
        // Passes this view so the listener can validate it through the getters and respond with an
        // error dialog or hide.
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void windowClosing() {
        // Closing the window is handled exactly like pressing Cancel.
        cancelButtonActionPerformed();
    }

    private void initStrokes() {
        // Registers Enter and Escape on the content pane under the key names from STRINGS[22] and
        // STRINGS[23], using each button's Action.
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ENTER, STRINGS[22],
                submitButton.getAction()
        );
        UITools.setupStroke(
                (JComponent) dialog.getContentPane(),
                KeyEvent.VK_ESCAPE, STRINGS[23],
                cancelButton.getAction()
        );
    }

    private void initI18n() {
        dialog.setTitle(resources.getString(STRINGS[6]));

        panelDescriptionLabel.setText(resources.getString(STRINGS[8]));
        nameLabel.setText(resources.getString(STRINGS[7]));
        metricsLabel.setText(resources.getString(STRINGS[5]));
        startDateBox.setText(resources.getString(STRINGS[4]));
        endDateBox.setText(resources.getString(STRINGS[11]));
        usernameLabel.setText(resources.getString(STRINGS[3]));
        descriptionLabel.setText(resources.getString(STRINGS[2]));

        submitButton.setText(resources.getString(STRINGS[1]));
        // The mnemonic character comes from resources.getChar with its own key, separate from the
        // button text.
        submitButton.setMnemonic(resources.getChar(STRINGS[0]));
        cancelButton.setText(resources.getString(STRINGS[10]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[9]));

        // Called only after both button texts are set.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    // Applies the extra XOR step used for single-character encoded strings.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only one-character arrays get this extra XOR, and arrays of any other length are
        // returned unchanged; for one character, prepare's 0xd followed by decode's index-0 key of
        // 106 amounts to a single XOR with 103.
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Decodes an encoded string by XOR-ing each character with a five-value rotating key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            // The key is chosen by position modulo 5; for example, index 7 gives 7 % 5 = 2 and so
            // key 45, and index 10 wraps back to key 106.
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 13;
                    break;
            }
            // XOR with the same key is its own inverse, so applying this loop twice gives back the
            // input.
            chars[i] = (char) (c ^ key);
        }
        // The array is changed in place before the String is made, and intern returns the JVM's
        // shared instance for equal text.
        return new String(chars).intern();
    }

}
