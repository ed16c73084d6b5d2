/*
 * Builds and runs a modal Swing dialog for editing one virtual path entry: the virtual path, a
 * choice between a real directory and a reverse proxy, creation and indexing flags, and a grid of
 * file and directory permission checkboxes. The constructor creates every component, and init then
 * assembles the layout, window handling, key strokes and texts, so a caller only fills in values
 * through the setters and calls show. While the dialog is open, each button press or window close
 * is forwarded to the Listener passed to show. That listener reads the values back through the
 * getters, may call the error, selectRealPath or addVariable methods, and ends the session with
 * hide. Layout constraints, resource keys and key-stroke names all come from the STRINGS table,
 * which is filled when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.FileSelectionDialog;
import com.elrorio.util.gui.windows.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class VirtualFileDialog implements VirtualFileView {
    
    /**
     * Fixed size applied in init; the dialog is given this size rather than packed to its
     * contents, so any added rows must fit inside it.
     */
    private static final Dimension SIZE = new Dimension(500, 567);

    private final Resources resources;
    private final JLabel panelDescriptionLabel;
    private final JLabel pathLabel;
    private final JTextField pathField;
    private final JRadioButton realPathButton;
    private final JTextField realPathField;
    private final JButton browseRealPathButton;
    private final JRadioButton reverseProxyButton;
    private final JComboBox reverseProxyBox;
    private final JCheckBox createIfNotExistsBox;
    private final JCheckBox fileDownloadBox;
    private final JCheckBox fileUploadBox;
    private final JCheckBox fileAppendBox;
    private final JCheckBox fileDeletionBox;
    private final JCheckBox fileListingBox;
    private final JCheckBox fileRenamingBox;
    private final JCheckBox subdirsListingBox;
    private final JCheckBox directoryCreationBox;
    private final JCheckBox subdirsBrowsingBox;
    private final JCheckBox directoryDeletionBox;
    private final JCheckBox securedBox;
    private final JCheckBox deniedBox;
    private final JCheckBox indexableBox;
    private final JButton addVariableButton;
    private final JButton submitButton;
    private final JButton cancelButton;
    private final JDialog dialog;
    /**
     * Assigned in show and read by every button and window-close handler; those handlers only fire
     * once the dialog is visible, which is after the assignment.
     */
    private Listener listener;
    /**
     * Target of addVariable, replaced each time the add-variable button gains focus; it is null
     * when focus came from a component that is not a text component.
     */
    private TextElement variableField;

    // Obfuscated string table, decoded when the class is loaded
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    
    /**
     * Creates every component before init, because init wires and lays them out. The Resources key
     * comes from the static table, which is already filled because static initialization runs
     * before any constructor.
     */
    public VirtualFileDialog() {
        resources = new Resources(STRINGS[49]);
        panelDescriptionLabel = new JLabel();
        pathLabel = new JLabel();
        pathField = new JTextField();
        realPathButton = new JRadioButton();
        realPathField = new JTextField();
        browseRealPathButton = new JButton();
        reverseProxyButton = new JRadioButton();
        reverseProxyBox = new JComboBox();
        securedBox = new JCheckBox();
        
        createIfNotExistsBox = new JCheckBox();
        fileDownloadBox = new JCheckBox();
        fileUploadBox = new JCheckBox();
        fileAppendBox = new JCheckBox();
        fileDeletionBox = new JCheckBox();
        fileListingBox = new JCheckBox();
        fileRenamingBox = new JCheckBox();
        subdirsListingBox = new JCheckBox();
        directoryCreationBox = new JCheckBox();
        subdirsBrowsingBox = new JCheckBox();
        directoryDeletionBox = new JCheckBox();
        indexableBox = new JCheckBox();
        deniedBox = new JCheckBox();
        addVariableButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = new JDialog();
        init();
    }
    
    /**
     * Requires a non-null listener. Enabled states are recomputed here rather than in init,
     * because the setters may have changed the radio selection and the proxy list since
     * construction. The reverse-proxy radio is disabled when the list is empty. Because the dialog
     * is modal, setVisible(true) blocks until hide disposes it, and the listener callbacks run
     * during that block.
     */
    public void show(Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        setRealPathComponentsEnabled(realPathButton.isSelected());
        boolean reverseProxiesExist = reverseProxyBox.getItemCount() > 0;
        reverseProxyButton.setEnabled(reverseProxiesExist);
        setReverseProxyComponentsEnabled(reverseProxiesExist && reverseProxyButton.isSelected());
        dialog.setVisible(true);
    }
    
    /**
     * Disposing releases the window and lets the blocked show call return.
     */
    public void hide() {
        dialog.dispose();
    }
    
    public String getPath() {
        return pathField.getText();
    }
    
    /**
     * An empty path is shown as the separator, so setPath("") displays
     * VirtualPathUtils.separator(). Null and every other value go to the field unchanged.
     */
    public void setPath(String path) {
        pathField.setText((path != null && path.length() == 0) ? VirtualPathUtils.separator() : path);
    }

    public void setPathEnabled(boolean enabled) {
        pathField.setEnabled(enabled);
    }
    
    public String getRealPath() {
        return realPathField.getText();
    }
    
    public void setRealPath(String realPath) {
        realPathField.setText(realPath);
    }
    
    /**
     * Only changes the selection; the enabled states of the related components are refreshed in
     * show, not here.
     */
    public void setRealPathSelected(boolean selected) {
        realPathButton.setSelected(selected);
    }
    
    public boolean isRealPathSelected() {
        return realPathButton.isSelected();
    }
    
    /**
     * Replaces the whole list, keeping the argument order. JComboBox selects the first item added,
     * so setReverseProxy is needed to pick another. Call this before show, which uses the item
     * count to decide whether the reverse-proxy option can be chosen.
     */
    public void setReverseProxies(String... reverseProxies) {
        reverseProxyBox.removeAllItems();
        for (String reverseProxy : reverseProxies) {
            reverseProxyBox.addItem(reverseProxy);
        }
    }
    
    /**
     * Needs a selected item: with an empty list, getSelectedItem returns null and the toString
     * call throws NullPointerException.
     */
    public String getReverseProxy() {
        return reverseProxyBox.getSelectedItem().toString();
    }
    
    /**
     * Because the box is not editable, a value that is not in the list leaves the current
     * selection unchanged.
     */
    public void setReverseProxy(String reverseProxy) {
        reverseProxyBox.setSelectedItem(reverseProxy);
    }
    
    /**
     * Like setRealPathSelected, this only sets the radio; both radios share a ButtonGroup, so
     * selecting one clears the other.
     */
    public void setReverseProxySelected(boolean selected) {
        reverseProxyButton.setSelected(selected);
    }
    
    public boolean isReverseProxySelected() {
        return reverseProxyButton.isSelected();
    }
    
    public boolean isCreateIfNotExists() {
        return createIfNotExistsBox.isSelected();
    }
    
    public void setCreateIfNotExists(boolean enabled) {
        createIfNotExistsBox.setSelected(enabled);
    }
    
    public boolean isIndexable() {
        return indexableBox.isSelected();
    }
    
    public void setIndexable(boolean enabled) {
        indexableBox.setSelected(enabled);
    }
    
    public boolean isDenied() {
        return deniedBox.isSelected();
    }
    
    public void setDenied(boolean enabled) {
        deniedBox.setSelected(enabled);
    }
    
    public boolean isSecured() {
        return securedBox.isSelected();
    }
    
    public void setSecured(boolean enabled) {
        securedBox.setSelected(enabled);
    }
    
    /**
     * The permission getters and setters below each map onto exactly one checkbox and only read or
     * set its selection; where each checkbox sits is decided in createPermissionsPanel.
     */
    public boolean isFileDownloadingSelected() {
        return fileDownloadBox.isSelected();
    }
    
    public void setFileDownloadingSelected(boolean selected) {
        fileDownloadBox.setSelected(selected);
    }
    
    public boolean isFileUploadingSelected() {
        return fileUploadBox.isSelected();
    }
    
    public void setFileUploadingSelected(boolean selected) {
        fileUploadBox.setSelected(selected);
    }
    
    public boolean isFileDeletionSelected() {
        return fileDeletionBox.isSelected();
    }
    
    public void setFileDeletionSelected(boolean selected) {
        fileDeletionBox.setSelected(selected);
    }
    
    public boolean isFileAppendingSelected() {
        return fileAppendBox.isSelected();
    }
    
    public void setFileAppendingSelected(boolean selected) {
        fileAppendBox.setSelected(selected);
    }
    
    public boolean isFileListingSelected() {
        return fileListingBox.isSelected();
    }
    
    public void setFileListingSelected(boolean selected) {
        fileListingBox.setSelected(selected);
    }
    
    public boolean isFileRenamingSelected() {
        return fileRenamingBox.isSelected();
    }
    
    public void setFileRenamingSelected(boolean selected) {
        fileRenamingBox.setSelected(selected);
    }
    
    public boolean isDirectoriesListingSelected() {
        return subdirsListingBox.isSelected();
    }
    
    public void setDirectoriesListingSelected(boolean selected) {
        subdirsListingBox.setSelected(selected);
    }
    
    public boolean isDirectoryMakingSelected() {
        return directoryCreationBox.isSelected();
    }
    
    public void setDirectoryMakingSelected(boolean selected) {
        directoryCreationBox.setSelected(selected);
    }
    
    public boolean isDirectoryDeletionSelected() {
        return directoryDeletionBox.isSelected();
    }
    
    public void setDirectoryDeletionSelected(boolean selected) {
        directoryDeletionBox.setSelected(selected);
    }
    
    public boolean isSubdirectoriesBrowsingSelected() {
        return subdirsBrowsingBox.isSelected();
    }
    
    public void setSubdirectoriesBrowsingSelected(boolean selected) {
        subdirsBrowsingBox.setSelected(selected);
    }
    
    /**
     * Inserts into the text component that had focus just before the add-variable button, as
     * captured by addVariableButtonFocusGained. That component must be a text component, otherwise
     * variableField is null.
     */
    public void addVariable(String variable) {
        variableField.insertText(variable);
    }
    
    /**
     * The directory chooser is parented to this dialog so it opens above it, and the chosen
     * directory's absolute path replaces the field text.
     */
    public void selectRealPath() {
        try {
            String path = FileSelectionDialog.getDirectory(
                    dialog,
                    resources.getString(STRINGS[37]),
                    resources.getString(STRINGS[36])
            ).getAbsolutePath();
            realPathField.setText(path);
        } catch (CancellationException e) {
            // User canceled dialog, keep current selection
        }
    }
    
    /**
     * Each of these error methods shows its message over the dialog and then moves focus to the
     * field at fault so the user can correct it.
     */
    public void showBadPathError() {
        MessageDialog.showError(dialog, resources.getString(STRINGS[38]), resources.getString(STRINGS[42]));
        pathField.requestFocus();
    }
    
    public void showBadRealPathError() {
        MessageDialog.showError(dialog, resources.getString(STRINGS[38]), resources.getString(STRINGS[43]));
        realPathField.requestFocus();
    }
    
    public void showBadReverseProxyError() {
        MessageDialog.showError(dialog, resources.getString(STRINGS[38]), resources.getString(STRINGS[39]));
        reverseProxyBox.requestFocus();
    }
    
    public void showPathExistsError() {
        // The current path is passed to the message lookup along with the key; unlike the other
        // error methods, focus is left where it was.
        MessageDialog.showError(dialog, resources.getString(STRINGS[47]), resources.getString(STRINGS[48], getPath()));
    }
    
    // Internals
    
    private void setRealPathComponentsEnabled(boolean enabled) {
        // These are the same four components that createDataPanel registers with Enabler for the
        // real-path radio; keep both lists in step when adding a real-path option.
        realPathField.setEnabled(enabled);
        browseRealPathButton.setEnabled(enabled);
        createIfNotExistsBox.setEnabled(enabled);
        indexableBox.setEnabled(enabled);
    }
    
    
    private void setReverseProxyComponentsEnabled(boolean enabled) {
        reverseProxyBox.setEnabled(enabled);
    }

    /**
     * Closing the window counts as cancel. With DO_NOTHING_ON_CLOSE set in init, the window stays
     * open unless the listener calls hide.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    private void browseRealPathButtonActionPerformed() {
        listener.onSelectRealPath(this);
    }

    private void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    /**
     * getOppositeComponent is the component that lost focus to the button. Clicking the button
     * normally focuses it before its action fires, so the target is recorded before
     * addVariableButtonActionPerformed reaches the listener and its addVariable call.
     */
    private void addVariableButtonFocusGained(FocusEvent e) {
        Component oppositeComponent = e.getOppositeComponent();
        variableField = (oppositeComponent instanceof JTextComponent) ?
                new JTextComponentElement((JTextComponent) oppositeComponent) :
                null;
    }
    
    /**
     * The content pane has to exist before setupStrokes, which registers keys on it. The window
     * listener plus DO_NOTHING_ON_CLOSE route the close box through the listener instead of
     * closing directly. setLocationRelativeTo(null) centres the dialog on the screen.
     */
    private void init() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(@SuppressWarnings("unused") WindowEvent e) {
                VirtualFileDialog.this.windowClosing();
            }
        });
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initI18n();
    }
    
    /**
     * Holds three regions (description header, data form and button bar), each placed by a
     * BorderLayout constraint taken from the table.
     */
    private JComponent createContentPane() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), STRINGS[45]);
        panel.add(createDataPanel(), STRINGS[44]);
        panel.add(createButtonBar(), STRINGS[46]);
        return panel;
    }
    
    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        return panel;
    }
    
    /**
     * The real-path and reverse-proxy radios share one ButtonGroup, so at most one source is
     * selected. The add-variable button gets both an action listener and a focus listener; the
     * focus listener records the field the variable goes into.
     */
    private JPanel createDataPanel() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[5], STRINGS[4], STRINGS[1]));
        panel.add(pathLabel);
        panel.add(pathField, STRINGS[8]);
        ButtonGroup pathGroup = new ButtonGroup();
        Enabler.bind(realPathButton, realPathField, browseRealPathButton, createIfNotExistsBox, indexableBox);
        pathGroup.add(realPathButton);
        panel.add(realPathButton);
        panel.add(realPathField, STRINGS[7]);
        browseRealPathButton.addActionListener(new ActionListener() {
            public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
                browseRealPathButtonActionPerformed();
            }
        });
        panel.add(browseRealPathButton, STRINGS[2]);
        Enabler.bind(reverseProxyButton, reverseProxyBox);
        pathGroup.add(reverseProxyButton);
        panel.add(reverseProxyButton);
        reverseProxyBox.setEditable(false);
        panel.add(reverseProxyBox, STRINGS[2]);
        panel.add(createIfNotExistsBox, STRINGS[6]);
        // Preselected here, before any setter runs, so entries default to indexable unless
        // setIndexable(false) is called.
        indexableBox.setSelected(true);
        panel.add(indexableBox, STRINGS[6]);
        panel.add(createPermissionsPanel(), STRINGS[8]);
        addVariableButton.addActionListener(new ActionListener() {
            public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
                addVariableButtonActionPerformed();
            }
        });
        addVariableButton.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                addVariableButtonFocusGained(e);
            }
            
        });
        panel.add(addVariableButton, STRINGS[3]);
        panel.setBorder(UITools.createDataBorder());
        return panel;
    }
    
    private JPanel createPermissionsPanel() {
        // The order of the add calls fixes each checkbox's grid position. securedBox, deniedBox,
        // fileAppendBox and fileDeletionBox carry the same extra constraint from the table.
        JPanel panel = new JPanel(new MigLayout("", STRINGS[0], STRINGS[1]));
        panel.add(directoryCreationBox);
        panel.add(fileDownloadBox);
        panel.add(securedBox, STRINGS[2]);
        panel.add(directoryDeletionBox);
        panel.add(fileUploadBox);
        panel.add(deniedBox, STRINGS[2]);
        panel.add(fileListingBox);
        panel.add(fileAppendBox, STRINGS[2]);
        panel.add(subdirsListingBox);
        panel.add(fileDeletionBox, STRINGS[2]);
        panel.add(subdirsBrowsingBox);
        panel.add(fileRenamingBox);
        panel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }
    
    private JPanel createButtonBar() {
        JPanel panel = new JPanel(new MigLayout(STRINGS[5], STRINGS[40], ""));
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
                submitButtonActionPerformed();
            }
        });
        panel.add(submitButton, STRINGS[41]);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });
        panel.add(cancelButton);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }
    
    private void setupStrokes() {
        // Enter and Escape are bound on the content pane under names from the table, and each
        // binding is handed the Action object of the submit or cancel button.
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ENTER, STRINGS[51], submitButton.getAction());
        UITools.setupStroke((JComponent) dialog.getContentPane(), KeyEvent.VK_ESCAPE, STRINGS[50], cancelButton.getAction());
    }
    
    /**
     * Every visible text and mnemonic is read from Resources here, so changing a label means
     * changing its resource entry rather than this code.
     */
    private void initI18n() {
        dialog.setTitle(resources.getString(STRINGS[35]));
        panelDescriptionLabel.setText(resources.getString(STRINGS[20]));
        pathLabel.setText(resources.getString(STRINGS[21]));
        realPathButton.setText(resources.getString(STRINGS[15]));
        browseRealPathButton.setText(resources.getString(STRINGS[14]));
        browseRealPathButton.setMnemonic(resources.getChar(STRINGS[18]));
        reverseProxyButton.setText(resources.getString(STRINGS[30]));
        createIfNotExistsBox.setText(resources.getString(STRINGS[28]));
        indexableBox.setText(resources.getString(STRINGS[13]));
        fileDownloadBox.setText(resources.getString(STRINGS[27]));
        fileUploadBox.setText(resources.getString(STRINGS[33]));
        fileAppendBox.setText(resources.getString(STRINGS[34]));
        fileDeletionBox.setText(resources.getString(STRINGS[29]));
        fileListingBox.setText(resources.getString(STRINGS[24]));
        fileRenamingBox.setText(resources.getString(STRINGS[16]));
        subdirsListingBox.setText(resources.getString(STRINGS[22]));
        directoryCreationBox.setText(resources.getString(STRINGS[17]));
        subdirsBrowsingBox.setText(resources.getString(STRINGS[12]));
        directoryDeletionBox.setText(resources.getString(STRINGS[19]));
        securedBox.setText(resources.getString(STRINGS[25]));
        deniedBox.setText(resources.getString(STRINGS[10]));
        addVariableButton.setText(resources.getString(STRINGS[11]));
        addVariableButton.setMnemonic(resources.getChar(STRINGS[32]));
        submitButton.setText(resources.getString(STRINGS[31]));
        submitButton.setMnemonic(resources.getChar(STRINGS[23]));
        cancelButton.setText(resources.getString(STRINGS[9]));
        cancelButton.setMnemonic(resources.getChar(STRINGS[26]));
        // Runs last so both widths are measured from the final localized texts.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

    /**
     * Only one-character inputs get an extra XOR with 0x13 before decode; longer inputs pass
     * through unchanged. toCharArray returns a fresh array, so decode can safely modify it in
     * place.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, cycling through 42, 12, 74, 39
     * and 19. For example, index 7 gives 7 % 5 = 2, which is key 74. XOR is its own inverse, so
     * applying the same keys twice restores the input.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For a one-character input from toChars, index 0 uses key 42, so that character ends
            // up XORed with 0x13 ^ 42 = 57 in total.
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance across the table.
        return new String(chars).intern();
    }
    
}
