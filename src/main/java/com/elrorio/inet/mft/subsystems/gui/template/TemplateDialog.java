/*
 * Builds a modal Swing dialog for editing an account template and exposes its fields through
 * TemplateView getters and setters, most of which read or write one widget directly. The
 * constructor creates every widget, and initComponents then lays them out in three tabs, wires
 * listeners, binds keys and applies localized texts from Resources. A caller passes a
 * TemplateView.Listener to setVisible, which blocks while the modal dialog is open. The
 * add-variable, submit and cancel buttons, window closing, owner check box changes and key list
 * activation all forward to that listener with this view as argument, and the window closes only
 * through setUnvisible. Layout constraints and resource keys come from the static strings table
 * that the two decoder methods at the end build.
 */
package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.variable.JTextComponentElement;
import com.elrorio.inet.mft.subsystems.gui.variable.TextElement;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Quota;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.ButtomEtchedBorder;
import com.elrorio.util.gui.elements.SelectableList;
import com.elrorio.util.gui.tools.UITools;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * Modal dialog view for editing an account template.
 *
 * @see TemplateView
 * @see VirtualFilesPanel
 */
public class TemplateDialog implements TemplateView {

    /**
     * Fixed dialog size applied in initComponents, after which the dialog is centred on the
     * screen.
     */
    private static final Dimension SIZE = new Dimension(600, 500);

    /**
     * Localized texts for every label, tab, title and button; the bundle is named by strings[32]
     * and each key is another strings entry.
     */
    private final Resources resources; 

    private final JLabel panelDescriptionLabel;
    private final JLabel nameLabel;
    private final JTextField nameField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JCheckBox ownerBox;
    private final JComboBox ownerComboBox;
    private final JLabel keysLabel;
    private final SelectableList<String> keyList;
    private final JLabel emailLabel;

    private final JTextField emailField;
    private final JLabel phoneLabel;
    private final JTextField phoneCodeField;
    private final JTextField phoneNumberField;

    /**
     * Third tab; its presenter starts with an empty path array and is given
     * Variables.PATH_VARIABLES.
     */
    private final VirtualFilesPanel filesPanel;
    private final JTabbedPane tabbedPane;
    private final JButton addVariableButton;
    private final JButton submitButton;
    private final JButton cancelButton;

    /**
     * Created in the constructor but configured only in initComponents, so every widget field
     * above must already be assigned when that method runs.
     */
    private final JDialog dialog;
    /**
     * Stored by setVisible and read by every private event handler below; each handler assumes it
     * has already been set.
     */
    private TemplateView.Listener listener;
    /**
     * Held only for the caller through getTemplate and setTemplate; no widget reads or writes it.
     */
    private AccountTemplate template;
    /**
     * Changed only through setCancelled; neither the cancel button nor window closing touches it.
     */
    private boolean cancelled;
    /**
     * Insertion target for addVariable, replaced each time the add-variable button gains focus and
     * null when the component that lost focus was not a text component.
     */
    private TextElement variableField;

    /**
     * All widgets are final and created here first, because initComponents builds panels from them
     * and sets their texts.
     */
    public TemplateDialog() {       
        boolean traceEnabled = TemplateDialog.traceEnabled;
        resources = new Resources(strings[32]);
        panelDescriptionLabel = new JLabel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        usernameLabel = new JLabel();
        usernameField = new JTextField();
        ownerBox = new JCheckBox();
        ownerComboBox = new JComboBox<>();                                        
        keysLabel = new JLabel();                                        
        keyList = new SelectableList<>(new Object[] {}, false);
        emailLabel = new JLabel();
        emailField = new JTextField();
        phoneLabel = new JLabel();
        phoneCodeField = new JTextField(5);
        phoneNumberField = new JTextField(15);
        filesPanel = new VirtualFilesPanel(new VirtualFilesViewPresenter(new String[] {}, Variables.PATH_VARIABLES));
        tabbedPane = new JTabbedPane();
        addVariableButton = new JButton();
        submitButton = new JButton();
        cancelButton = new JButton();
        dialog = new JDialog();
        initComponents();
        if (traceEnabled) {
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    /**
     * The listener is stored before showing because the dialog is modal: setVisible(true) blocks
     * until setUnvisible hides it, and every event during that time reaches the listener.
     */
    public void setVisible(final TemplateView.Listener listener) {
        Assert.notNull(listener);
        this.listener = listener;
        dialog.setVisible(true);
    }

    /**
     * Hiding the dialog lets the blocked setVisible call return; dispose then releases the
     * window's native resources.
     */
    public void setUnvisible() {
        dialog.setVisible(false);
        dialog.dispose();
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    public void setTemplate(final AccountTemplate template) {
        this.template = template;
    }

    public String getName() {
        return nameField.getText();
    }

    public void setName(final String name) {
        nameField.setText(name);
    }

    public boolean isCancelled() {
        return cancelled;
    }
    
    public void setCancelled(final boolean state) {
        this.cancelled = state;
    }

    /**
     * The dialog is the error box's parent, and after it closes focus returns to the name field so
     * the user can correct the name.
     */
    public void showBadNameError() {
        MessageDialog.showError(dialog, resources.getString(strings[34]),
                resources.getString(strings[33]));
        nameField.requestFocus();
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public void setUsername(final String username) {
        usernameField.setText(username);
    }

    public boolean isOwnerSelected() {
        return ownerBox.isSelected();
    }
    
    public void setOwnerSelected(final boolean state) {
        ownerBox.setSelected(state);
    }

    /**
     * The combo box gets no items in this class; when nothing is selected, getSelectedItem returns
     * null and this call throws NullPointerException.
     */
    public String getOwner() {
        return ownerComboBox.getSelectedItem().toString();
    }

    /**
     * On a non-editable combo box, a value that is not among its items leaves the current
     * selection unchanged.
     */
    public void setOwner(final String owner) {
        ownerComboBox.setSelectedItem(owner);
    }

    /**
     * Enables the owner combo box itself; setOwnerAvailable below enables the check box instead.
     */
    public void setOwnerEnabled(final boolean state) {
        ownerComboBox.setEnabled(state);
    }

    public void setOwnerAvailable(final boolean state) {
        ownerBox.setEnabled(state);
    }

    public String getEmailAddress() {
        return emailField.getText();
    }

    public void setEmailAddress(final String address) {
        emailField.setText(address);
    }

    public String getPhoneCode() {
        return phoneCodeField.getText();
    }

    public void setPhoneCode(final String code) {
        phoneCodeField.setText(code);
    }

    public String getPhoneNumber() {
        return phoneNumberField.getText();
    }

    public void setPhoneNumber(final String number) {
        phoneNumberField.setText(number);
    }
	
	/**
	 * The dialog has no control for this or any value from here through setAllowSetPhoneAuth, so
	 * each getter returns a fixed default (null, false, 0 or an empty array) and each setter
	 * discards its argument.
	 */
	public String getGroupName() {
		return null;
	}

	public void setGroupName(final String name) {
		// NOP
	}
    
    /**
     * Passes ArrayTools.copy the current selection and a new String array sized to it; with
     * nothing selected the array has length zero.
     */
    public String[] getBindedKeys() {
    	final String[] selected = keyList.getSelected();
        return ArrayTools.copy(selected, new String[selected.length]);
    }

    public void setBindedKeys(final String[] keys) {
        keyList.setSelected(keys);
    }
    
    /**
     * Hands the index straight to SelectableList.onSelect; no range check is made here.
     */
    public void selectKeyListElement(final int index) {   
        keyList.onSelect(index);
    }
    
	public long getExpirationDate() {
		return 0;
	}

	public void setExpirationDate(final long date) {
		//NOP
	}

	public Quota getUploadsQuota() {
		return null;
	}

	public void setUploadsQuota(final Quota quota) {
		//NOP
	}

	public Quota getDownloadsQuota() {
		return null;
	}

	public void setDownloadsQuota(final Quota quota) {
		//NOP		
	}

	public Quota getTransfersQuota() {
		return null;
	}	
	
	public void setTransfersQuota(final Quota quota) {
		// NOP
	}

	public boolean isSecured() {
		return false;
	}

	public void  setSecured(final boolean secured) {
		// NOP		
	}
	
	public boolean isEnabled() {
		return false;
	}

	public void setEnabled(final boolean state) {
		// NOP		
	}

	public boolean getPasswordChangingAllowed() {
		return false;
	}

	public void setPasswordChangingAllowed(final boolean allowed) {
		// NOP		
	}

	public boolean isEmailFileTransferAllowed() {
		return false;
	}

	public void setEmailFileTransferAllowed(final boolean allowed) {
		// NOP		
	}

	public boolean isUsePhoneAuthentication() {
		return false;
	}

	public void setUsePhoneAuthentication(final boolean phoneAuthentication) {
		// NOP		
	}
	
	/**
	 * Returns a new zero-length array rather than null.
	 */
	public VirtualFileDescriptor[] getPaths() {
		return new VirtualFileDescriptor[0];
	}
	
	public void setPaths(final VirtualFileDescriptor[] paths) {
		//NOP
	}
	
	public Integer getMaxOwnedCount() {
		return null;
	}
	
	public void setMaxOwnedCount(final Integer maxOwnedCount) {
		// NOP
	}
	
	public boolean isManageNonOwned() {
		return false;
	}
	public void setManageNonOwned(final boolean manageNonOwned) {
		// NOP
	}
	
	public boolean isAllowGroupAssignment() {
		return false;
	}
	public void setAllowGroupAssignment(final boolean allowGroupAssignment) {
		// NOP
	}
	
	public boolean isAllowResourceMapping() {
		return false;
	}
	public void setAllowResourceMapping(final boolean allowResourceMapping) {
		// NOP
	}
	
	public String getRestrictDir() {
		return null;
	}
	public void setRestrictDir(final String restrictDir) {
		// NOP
	}

	public boolean isShareQuotas() {
		return false;
	}
	public void setShareQuotas(final boolean shareQuotas) {
		// NOP
	}
	
	public boolean isAllowSetPhoneAuth() {
		return false;
	}
	public void setAllowSetPhoneAuth(final boolean allowSetPhoneAuth) {
		// NOP
	}
	
    /**
     * Inserts into the text component that lost focus when the add-variable button last gained
     * focus; if none was captured, the text is dropped silently.
     */
    public void addVariable(final String string) {
        if (variableField != null) {
            variableField.insertText(string);
        }
    }

    /**
     * Because the default close operation is DO_NOTHING_ON_CLOSE, the window close button only
     * reaches this method, which acts exactly like cancel and leaves the window open until
     * setUnvisible.
     */
    private void windowClosing() {
        cancelButtonActionPerformed();
    }

    private void addVariableButtonActionPerformed() {
        listener.onAddVariable(this);
    }

    /**
     * A mouse press usually moves focus to the button before its action fires, so the opposite
     * component is the field the user was editing; wrapping it lets a later addVariable insert
     * there, and any other source clears the target.
     */
    private void addVariableButtonFocusGained(final FocusEvent ev) {
        final Component opposite = ev.getOppositeComponent();
        variableField = opposite instanceof JTextComponent ? new JTextComponentElement((JTextComponent) opposite) : null;
    }

    private void submitButtonActionPerformed() {
        listener.onSubmit(this);
    }

    private void cancelButtonActionPerformed() {
        listener.onCancel(this);
    }

    /**
     * Order matters: the content pane must exist before key strokes are bound to the tabbed pane
     * and before texts are set on the widgets placed in it.
     */
    private void initComponents() {
        dialog.setContentPane(createContentPane());
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(final WindowEvent ev) {
                        TemplateDialog.this.windowClosing();
                    }
                }
        );
        // Modal, so setVisible(true) in setVisible blocks its caller until the dialog is hidden.
        dialog.setModal(true);
        dialog.setSize(SIZE);
        dialog.setLocationRelativeTo(null);
        setupStrokes();
        initComponentsI18n();
    }

    /**
     * The description, data and button parts are added to the BorderLayout under constraints taken
     * from strings[7], strings[6] and strings[8].
     */
    private JPanel createContentPane() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.add(createDescriptionPanel(), strings[7]);
        panel.add(createDataPanel(), strings[6]);
        panel.add(createButtonBar(), strings[8]);
        
        return panel;
    }
    
    private JPanel createDescriptionPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 12));
        panel.setBackground(Color.WHITE);
        panel.add(panelDescriptionLabel);
        panel.setBorder(new ButtomEtchedBorder());
        
        return panel;
    }
    
    /**
     * Tabs are added with empty titles; this order fixes the indexes 0, 1 and 2 that
     * initComponentsI18n uses with setTitleAt.
     */
    private JComponent createDataPanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        tabbedPane.addTab("", createTemplatePanel());
        tabbedPane.addTab("", createInfoPanel());
        tabbedPane.addTab("", filesPanel);
        panel.add(tabbedPane, strings[6]);
        panel.setBorder(UITools.createRecommendedBorder());
        
        return panel;
    }

    private JComponent createTemplatePanel() {
        // Layout, column and row constraints come from strings[0], strings[1] and strings[3]; the
        // info panel reuses the same three.
        final JPanel panel = new JPanel(new MigLayout(strings[0], strings[1], strings[3]));
        panel.add(nameLabel);
        panel.add(nameField, strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        
        return panel;
    }

    private JComponent createInfoPanel() {
        final JPanel panel = new JPanel(new MigLayout(strings[0], strings[1], strings[3]));
        panel.add(usernameLabel);
        panel.add(usernameField, strings[2]);
        // Each check state change becomes onOwnerSelected, with SELECTED giving true and
        // DESELECTED false; setOwnerSelected fires it too whenever it actually changes the state.
        ownerBox.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(final ItemEvent ev) {
                        ownerBoxItemStateChanged(ev.getStateChange() == ItemEvent.SELECTED);
                    }
                }
        );
        panel.add(ownerBox);
        panel.add(ownerComboBox, strings[12]);
        panel.add(keysLabel);
        // Single selection keeps getSelectedIndex pointing at the one entry the Enter and Space
        // handler reports.
        keyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        keyList.setLayoutOrientation(JList.VERTICAL);
        keyList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent ev) {
                // Only a left double-click counts; locationToIndex gives the nearest cell, so a
                // click below the last entry reports the last index, and an empty list gives -1.
                if (ev.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(ev)) {                    
                    final int index = keyList.locationToIndex(ev.getPoint());
                    keyListElementChanged(index);
                }
            }
        });  
        keyList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                // Keyboard counterpart of the double-click; with nothing selected getSelectedIndex
                // returns -1, which is passed on unchanged.
                if (ev.getKeyCode() == KeyEvent.VK_ENTER || ev.getKeyCode() == KeyEvent.VK_SPACE) {
                	final int index = keyList.getSelectedIndex();
                	keyListElementChanged(index);
                }
            }
            
        });
        panel.add(new JScrollPane(keyList), strings[11]);
        // An empty label added only to occupy a layout cell under constraint strings[12].
        final JLabel fill = new JLabel();
        panel.add(fill, strings[12]);
        panel.add(emailLabel);
        panel.add(emailField, strings[2]);
        panel.add(phoneLabel);
        panel.add(phoneCodeField, strings[9]);
        panel.add(phoneNumberField, strings[10]);
        panel.setBorder(UITools.createRecommendedBorder());
        
        return panel;        
    }
    
    /**
     * Forwards the activated index, possibly -1, so the listener decides what a change means.
     */
    private void keyListElementChanged(final int index) {
    	listener.onKeyListElementChanged(this, index);	
    }
    
    private void ownerBoxItemStateChanged(final boolean state) {
        listener.onOwnerSelected(this, state);
    }

    private JPanel createButtonBar() {
        // Column constraints come from strings[5] and the row constraints are empty.
        final JPanel panel = new JPanel(new MigLayout(strings[0], strings[5], ""));
        addVariableButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(final ActionEvent ev) {
                        addVariableButtonActionPerformed();
                    }
                }
        );
        addVariableButton.addFocusListener(
                new FocusAdapter() {
                    public void focusGained(final FocusEvent ev) {
                        addVariableButtonFocusGained(ev);
                    }
                }
        );
        panel.add(addVariableButton);
        submitButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(final ActionEvent ev) {
                        submitButtonActionPerformed();
                    }
                }
        );
        // Only the submit button gets a component constraint, strings[4].
        panel.add(submitButton, strings[4]);
        cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(final ActionEvent ev) {
                        cancelButtonActionPerformed();
                    }
                }
        );
        panel.add(cancelButton);
        panel.setBorder(UITools.createButtonsBorder());
        
        return panel;
    }

    /**
     * Binds Enter and Escape on the tabbed pane through UITools to the submit and cancel buttons'
     * Action objects, passing strings[13] and strings[14] along.
     */
    private void setupStrokes() {
        UITools.setupStroke(tabbedPane, KeyEvent.VK_ENTER, strings[13], submitButton.getAction());
        UITools.setupStroke(tabbedPane, KeyEvent.VK_ESCAPE, strings[14], cancelButton.getAction());
    }

    /**
     * Tab titles are set by position, so reordering the addTab calls in createDataPanel would
     * attach titles to the wrong tabs.
     */
    private void initComponentsI18n() {
        panelDescriptionLabel.setText(resources.getString(strings[31]));
        tabbedPane.setTitleAt(0, resources.getString(strings[19]));
        tabbedPane.setTitleAt(1, resources.getString(strings[27]));
        tabbedPane.setTitleAt(2, resources.getString(strings[20]));
        nameLabel.setText(resources.getString(strings[22]));
        usernameLabel.setText(resources.getString(strings[16]));
        ownerBox.setText(resources.getString(strings[15]));
        keysLabel.setText(resources.getString(strings[25]));
        emailLabel.setText(resources.getString(strings[17]));
        phoneLabel.setText(resources.getString(strings[29]));
        dialog.setTitle(resources.getString(strings[26]));
        addVariableButton.setText(resources.getString(strings[21]));
        // Mnemonics are single characters read from the bundle with getChar.
        addVariableButton.setMnemonic(resources.getChar(strings[18]));
        submitButton.setText(resources.getString(strings[23]));
        submitButton.setMnemonic(resources.getChar(strings[30]));
        cancelButton.setText(resources.getString(strings[28]));
        cancelButton.setMnemonic(resources.getChar(strings[24]));
        // Runs last because the widths depend on the button texts set just above.
        UITools.makeSameWidth(submitButton, cancelButton);
    }

	public static boolean traceEnabled;
	/**
	 * Filled once in the static block with 35 entries; every index this class reads is at most 34.
	 */
	private static final String[] strings;
	private static final String DATE_FORMAT_PATTERN;
	private static final int BYTES_PER_MB = 1048576;

	static {
		// Each entry is produced by decodeChars followed by decodeString, and the array is
		// assigned to strings only after all 35 entries are set.
		String[] s = new String[35];
		DATE_FORMAT_PATTERN = decodeString(decodeChars(""));
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		s[2] = decodeString(decodeChars(""));
		s[3] = decodeString(decodeChars(""));
		s[4] = decodeString(decodeChars(""));
		s[5] = decodeString(decodeChars(""));
		s[6] = decodeString(decodeChars(""));
		s[7] = decodeString(decodeChars(""));
		s[8] = decodeString(decodeChars(""));
		s[9] = decodeString(decodeChars(""));
		s[10] = decodeString(decodeChars(""));
		s[11] = decodeString(decodeChars(""));
		s[12] = decodeString(decodeChars(""));
		s[13] = decodeString(decodeChars(""));
		s[14] = decodeString(decodeChars(""));
		s[15] = decodeString(decodeChars(""));
		s[16] = decodeString(decodeChars(""));
		s[17] = decodeString(decodeChars(""));
		s[18] = decodeString(decodeChars(""));
		s[19] = decodeString(decodeChars(""));
		s[20] = decodeString(decodeChars(""));
		s[21] = decodeString(decodeChars(""));
		s[22] = decodeString(decodeChars(""));
		s[23] = decodeString(decodeChars(""));
		s[24] = decodeString(decodeChars(""));
		s[25] = decodeString(decodeChars(""));
		s[26] = decodeString(decodeChars(""));
		s[27] = decodeString(decodeChars(""));
		s[28] = decodeString(decodeChars(""));
		s[29] = decodeString(decodeChars(""));
		s[30] = decodeString(decodeChars(""));
		s[31] = decodeString(decodeChars(""));
		s[32] = decodeString(decodeChars(""));
		s[33] = decodeString(decodeChars(""));
		s[34] = decodeString(decodeChars(""));
		strings = s;
	}

	/**
	 * Converts an encoded string to its characters, flipping the single
	 * character of a one-character string.
	 *
	 * @param hex -
	 *            encoded string
	 * @return char[]
	 */
	private static final char[] decodeChars(String hex) {
		final char[] chars = hex.toCharArray();
		// Only single-character input receives this extra XOR; longer input reaches decodeString
		// untouched.
		if (chars.length == 1) {
			chars[0] ^= 0x44;
		}
		return chars;
	}

	/**
	 * XORs the characters with a repeating five-value key and interns the result.
	 *
	 * @param chars -
	 *            chars
	 * @return String
	 */
	private static final String decodeString(char[] chars) {

		// The key is picked by i % 5, so positions 0, 5 and 10 share one key and position 7 uses
		// the same case as position 2; the input array is overwritten in place.
		for (int i = 0, n = chars.length; i < n; ++i) {
			char c = 0;
			switch (i % 5) {
			case 0:
				c = 0x43;
				break;
			case 1:
				c = 0x78;
				break;
			case 2:
				c = 0x76;
				break;
			case 3:
				c = 0x15;
				break;
			default:
				c = 0x44;
				break;
			}
			chars[i] = (char) (chars[i] ^ (char) c);
		}

		// Interning makes equal decoded texts share one String instance.
		return new String(chars).intern();
	}
    
}
