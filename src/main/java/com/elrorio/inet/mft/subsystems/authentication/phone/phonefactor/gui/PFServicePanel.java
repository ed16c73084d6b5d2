/*
 * Swing form for the phone-authentication service settings: a license directory with a browse
 * button, a password typed twice, an international-calls check box and an advertisement pane
 * loaded from a classpath page. The panel holds no validation or saving logic. It exposes the
 * field values through the view interface and forwards init, submit and browse actions to the
 * listener given at construction. That listener then reads and writes the fields back through the
 * same getters and setters, and drives the error dialogs and the progress dialog offered here.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.MftException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class PFServicePanel extends JPanel implements PFServiceView, PhoneAuthenticationPanel.JComponentSubview {
    /**
     * Shared by every panel instance and loaded once, when the class initialises.
     */
    private static final Icon ICON;

    /**
     * Receives every user action; all validation and saving happen there, not in the panel.
     */
    private final Listener listener;
    private final Resources resources;

    private final JLabel licenseDirectoryLabel;
    private final JTextField licenseDirectoryField;
    private final JButton selectLicenseDirectoryButton;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel passwordConfirmationLabel;
    private final JPasswordField passwordConfirmationField;
    private final JCheckBox internationalCallsAllowedBox;
    private final JLabel advertisementLabel;
    private final JTextPane advertisementPane;

    /**
     * Created once per panel and returned on each submit, so repeated submits reuse the same
     * progress dialog, which has this panel as its parent.
     */
    private final LongTaskView applyingView;

    static {
        ICON = new ImageIcon(PFServicePanel.class.getClassLoader().getResource(""), "");
    }

    public PFServicePanel(Listener listener) {
        super();

        Assert.notNull(listener);
        this.listener = listener;
        resources = new Resources("");

        licenseDirectoryLabel = new JLabel();
        licenseDirectoryField = new JTextField();
        selectLicenseDirectoryButton = new JButton();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        passwordConfirmationLabel = new JLabel();
        passwordConfirmationField = new JPasswordField();
        internationalCallsAllowedBox = new JCheckBox();
        advertisementLabel = new JLabel(ICON, SwingConstants.TRAILING);
        advertisementPane = new JTextPane();
        applyingView = new ProgressBarDialog(this, resources, "");

        setName("");

        // Runs only after every final field is assigned, since the layout and the listeners refer
        // to them.
        initComponents();
    }

    public String getLicenseDirectory() {
        return licenseDirectoryField.getText();
    }

    public void setLicenseDirectory(String newLicenseDirectory) {
        licenseDirectoryField.setText(newLicenseDirectory);
    }

    /**
     * Builds a new String from the field's char array on each call; an empty field gives an empty
     * string, which the presenter rejects.
     */
    public String getPassword() {
        return new String(passwordField.getPassword());
    }

    public void setPassword(String newPassword) {
        passwordField.setText(newPassword);
    }

    public String getPasswordConfirmation() {
        return new String(passwordConfirmationField.getPassword());
    }

    public void setPasswordConfirmation(String newPasswordConfirmation) {
        passwordConfirmationField.setText(newPasswordConfirmation);
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowedBox.isSelected();
    }

    public void setInternationalCallsAllowed(boolean newInternationalCallsAllowed) {
        internationalCallsAllowedBox.setSelected(newInternationalCallsAllowed);
    }

    public String getSubmitTaskTitle() {
        return resources.getString("");
    }

    /**
     * Shows the error, then puts focus on the license directory field so the user can correct it;
     * the other two show...Error methods follow the same pattern for their own fields.
     */
    public void showBadLicenseDirectoryError() {
        MessageDialog.showError(this, resources.getString(""),
                resources.getString("")
        );

        licenseDirectoryField.requestFocus();
    }

    public void showBadPasswordError() {
        MessageDialog.showError(this, resources.getString(""),
                resources.getString("")
        );

        passwordField.requestFocus();
    }

    public void showPasswordsNotEqualError() {
        MessageDialog.showError(this, resources.getString(""),
                resources.getString("")
        );

        passwordConfirmationField.requestFocus();
    }

    /**
     * A CancellationException from the dialog passes through unchanged; the presenter treats it as
     * no selection and leaves the field as it was.
     */
    public String selectLicenseDirectory() throws CancellationException {
        return FileSelectionDialog.getDirectory(this,
                resources.getString(""),
                resources.getString("")
        ).getAbsolutePath();
    }

    public LongTaskView applyingView() {
        return applyingView;
    }

    /**
     * Whether the fields get filled is up to the listener; with the presenter in this package,
     * false means the descriptor was null or not exactly a PFServiceDescriptor.
     */
    public boolean init(ServiceDescriptor descriptor) {
        return listener.onInit(this, descriptor);
    }

    /**
     * Every exception from the listener is rewrapped as MftException, so callers see a single
     * failure type. This includes a validation failure whose dialog was already shown, a cancelled
     * task and a runtime exception. A normal return is the new descriptor.
     */
    public ServiceDescriptor submit(EventContext context, String id, ServiceDescriptor currentDescriptor) throws MftException {
        try {
            return listener.onSubmit(this, context, id, currentDescriptor);
        } catch (Exception e) {
            throw new MftException(e);
        }
    }

    public JComponent asJComponent() {
        return this;
    }

    private void initComponents() {
        // The browse button only forwards to the listener, which opens the directory dialog and
        // writes the chosen path back.
        selectLicenseDirectoryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectLicenseDirectoryButtonActionPerformed();
            }
        });

        setLayout(new BorderLayout(0, 0));

        JPanel topPanel = new JPanel(new MigLayout("", "", ""));
        topPanel.add(licenseDirectoryLabel);
        topPanel.add(licenseDirectoryField);
        topPanel.add(selectLicenseDirectoryButton, "");
        topPanel.add(passwordLabel);
        topPanel.add(passwordField, "");
        topPanel.add(passwordConfirmationLabel);
        topPanel.add(passwordConfirmationField, "");
        topPanel.add(internationalCallsAllowedBox, "");
        // A JEditorPane fires hyperlink events only when it is not editable; being transparent
        // lets the advertisement take the panel's background.
        advertisementPane.setEditable(false);
        advertisementPane.setOpaque(false);
        advertisementPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                advertisementPaneHyperlinkUpdate(e);
            }
        });

        topPanel.add(advertisementPane, "");
        add(topPanel, "");

        setBorder(UITools.createRecommendedBorder());

        // Localised texts are applied and the advertisement page is loaded only after the pane has
        // been added to the layout.
        initComponentsI18n();
    }

    private void advertisementPaneHyperlinkUpdate(HyperlinkEvent e) {
        // Hover ENTERED and EXITED events are ignored, so only a click opens the browser.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }

        try {
            CompoundBrowserFactory.defaultFactory().create().display(e.getURL());
        } catch (Exception e1) {
            MessageDialog.showError(this,
                    resources.getString(""),
                    resources.getString("", e.getURL(), e1.toString())
            );
        }
    }

    private void initComponentsI18n() {
        licenseDirectoryLabel.setText(resources.getString(""));
        selectLicenseDirectoryButton.setText(resources.getString(""));
        // The mnemonic character also comes from the resources, so it can match the translated
        // button text.
        selectLicenseDirectoryButton.setMnemonic(resources.getChar(""));
        passwordLabel.setText(resources.getString(""));
        passwordConfirmationLabel.setText(resources.getString(""));
        internationalCallsAllowedBox.setText(resources.getString(""));
        advertisementLabel.setText(resources.getString(""));

        setAdvertisement();
    }

    private void setAdvertisement() {
        try {
            // Loads the page from the classpath; if reading it fails with an IOException, a
            // resource string is shown as plain text instead.
            advertisementPane.setPage(getClass().getResource(""));
        } catch (IOException e) {
            advertisementPane.setText(resources.getString(""));
        }
    }

    private void selectLicenseDirectoryButtonActionPerformed() {
        listener.onSelectLicenseDirectory(this);
    }
}
