/*
 * Builds a two-column account chooser: a left list and a right list, each under a label, with a
 * column of four move buttons between them. Four MoveAccountsAction instances share the panel's
 * two lists and two selection sets. The add pair takes the left set and list as its first two
 * arguments and the right ones as the next two, and the remove pair takes them the other way
 * round; the last argument is true only for the move-all pair. Callers fill the lists with
 * setLeftAccounts and setRightAccounts and read the live sets back through the selection getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lays out a 3×2 grid: row 0 holds the left label, an empty middle label and the right label, and
 * row 1 holds the left list, the button column and the right list.
 */
final class AccountSelectionPanel extends AccountPanel {

    private static final String addText = decodeString(decodeChars(""));
    private static final String rightLabelText = decodeString(decodeChars(""));

    private static final String leftLabelText = decodeString(decodeChars(""));
    private static final String displayNameText = decodeString(decodeChars(""));
    private static final String descriptionText = decodeString(decodeChars(""));

    private static final String addAllText = decodeString(decodeChars(""));
    private static final String removeAllText = decodeString(decodeChars(""));
    private static final String removeText = decodeString(decodeChars(""));

    /**
     * Shared with the four actions, which get these sets at construction; setLeftAccounts and
     * setRightAccounts clear them in place instead of replacing them, so the actions keep seeing
     * the same objects.
     */
    private final Set leftSelection;
    private final Set rightSelection;
    /**
     * Single-selection; the right list keeps JList's default selection mode, so only the right
     * side can have several rows selected at once.
     */
    private final JList leftList;
    private final JList rightList;

    private final String displayName;
    private final String helpText;
    /**
     * Kept as fields so the static accessors at the end of the class can hand them to other
     * classes in the package.
     */
    private final Action leftAddAction;
    private final Action leftAddAllAction;
    private final Action rightRemoveAction;
    private final Action rightRemoveAllAction;

    public AccountSelectionPanel(EventContext context) {
        super(context, new GridBagPanel());
        final boolean disabled = PanelState.enabled;
        // Each visible text is resolved through StringResource against the panel's context before
        // it reaches a Swing component.
        content.add(new JLabel(new StringResource(this.context, leftLabelText).toString()), leftLabelConstraints());
        // Empty placeholder in column 1 of the label row, so that the header row has a cell above
        // the button column.
        content.add(new JLabel(), middleLabelConstraints());
        content.add(new JLabel(new StringResource(this.context, rightLabelText).toString()), rightLabelConstraints());

        leftSelection = new HashSet();
        leftList = new JList();
        leftList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JScrollPane leftListPane = new JScrollPane(leftList);
        content.add(leftListPane, leftListConstraints());

        rightSelection = new HashSet();
        rightList = new JList();
        final JScrollPane rightListPane = new JScrollPane(rightList);
        content.add(rightListPane, rightListConstraints());

        final GridBagPanel moveAccountsPanel = new GridBagPanel();
        leftAddAction = new MoveAccountsAction(new StringResource(this.context,
                                                                  addText).toString(),
                                               leftSelection,
                                               leftList,
                                               rightSelection,
                                               rightList,
                                               false);
        // Starts disabled, and nothing in this class enables it; only setLeftAccounts and
        // setRightAccounts toggle actions here, and those toggle the move-all pair.
        leftAddAction.setEnabled(false);
        final JButton leftAddButton = new JButton(leftAddAction);

        // Unlike the single-item action, this one starts enabled and is toggled later by
        // setLeftAccounts according to whether the array is empty.
        leftAddAllAction = new MoveAccountsAction(new StringResource(this.context,
                                                                     addAllText).toString(),
                                                  leftSelection,
                                                  leftList,
                                                  rightSelection,
                                                  rightList,
                                                  true);
        final JButton leftAddAllButton = new JButton(leftAddAllAction);

        // Mirror of leftAddAction: the right set and list come first and the left ones second, and
        // it also starts disabled.
        rightRemoveAction = new MoveAccountsAction(new StringResource(this.context,
                                                                      removeText).toString(),
                                                   rightSelection,
                                                   rightList,
                                                   leftSelection,
                                                   leftList,
                                                   false);
        rightRemoveAction.setEnabled(false);
        final JButton rightRemoveButton = new JButton(rightRemoveAction);

        rightRemoveAllAction = new MoveAccountsAction(new StringResource(this.context,
                                                                         removeAllText).toString(),
                                                      rightSelection,
                                                      rightList,
                                                      leftSelection,
                                                      leftList,
                                                      true);
        final JButton rightRemoveAllButton = new JButton(rightRemoveAllAction);

        // Equalises the four button widths before they are stacked, so the middle column lines up.
        UITools.makeSameWidth(leftAddButton, leftAddAllButton, rightRemoveButton, rightRemoveAllButton);
        moveAccountsPanel.addLine(leftAddButton);
        moveAccountsPanel.addLine(leftAddAllButton);
        moveAccountsPanel.addLine(rightRemoveButton);
        moveAccountsPanel.addLine(rightRemoveAllButton);
        content.add(moveAccountsPanel, buttonPanelConstraints());

        // Each list gets a different listener type, and both receive this panel rather than
        // individual components.
        leftList.addListSelectionListener(new ButtonStateListener(this));
        rightList.addListSelectionListener(new ServiceListSelectionListener(this));
        displayName = new StringResource(this.context, displayNameText).toString();
        helpText = new StringResource(this.context, descriptionText).toString();

        // The header shows the same display name that toString returns, with the help text beside
        // it.
        header.setText(displayName, helpText);
        if (disabled) {
            AbstractEvent.dispatchDepth++;
        }
    }

    /**
     * Column 0, row 1. Weights of 1.0 on both axes with fill BOTH make the two lists share any
     * extra space equally.
     */
    private GridBagConstraints leftListConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        return gridBagConstraints;
    }

    /**
     * Column 2, row 1, with a 12-pixel left inset that separates it from the button column.
     */
    private GridBagConstraints rightListConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        return gridBagConstraints;
    }

    /**
     * Zero weights and fill NONE keep the button column at its preferred width while the lists
     * stretch.
     */
    private GridBagConstraints buttonPanelConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        return gridBagConstraints;
    }

    /**
     * Labels have no weight and fill NONE, so they stay at their preferred size in the top-left of
     * their cells.
     */
    private GridBagConstraints leftLabelConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        return gridBagConstraints;
    }

    private GridBagConstraints rightLabelConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        return gridBagConstraints;
    }

    private GridBagConstraints middleLabelConstraints() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 12, 0, 0);
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        return gridBagConstraints;
    }

    /**
     * Clears the left selection set before replacing the list data, so no entry from the previous
     * contents survives. Add-all is enabled only when the array is non-empty; for example, a
     * length of 0 disables it. The array must not be null, because its length is read.
     */
    public void setLeftAccounts(Account[] accounts) {
        leftSelection.clear();
        leftList.setListData(accounts);
        leftAddAllAction.setEnabled(accounts.length > 0);
    }

    /**
     * Returns the live set itself, so the caller sees the changes the actions make later.
     */
    public Set getLeftSelection() {
        return leftSelection;
    }

    public Set getRightSelection() {
        return rightSelection;
    }

    /**
     * Same steps as setLeftAccounts, applied to the right side and to the remove-all action.
     */
    public void setRightAccounts(Account[] accounts) {
        rightSelection.clear();
        rightList.setListData(accounts);
        rightRemoveAllAction.setEnabled(accounts.length > 0);
    }

    /**
     * Always reports valid; the panel has no input that can fail a check.
     */
    public boolean isCorrect() {
        return true;
    }

    public String getHelpText() {
        return helpText;
    }

    /**
     * Gives the localized display name, the same text the header shows.
     */
    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Package-level static accessors to the private lists and actions; each takes the panel as an
     * explicit argument.
     */
    static JList getLeftList(AccountSelectionPanel accountSelectionPanel) {
        return accountSelectionPanel.leftList;
    }

    static Action getLeftAddAction(AccountSelectionPanel accountSelectionPanel) {
        return accountSelectionPanel.leftAddAction;
    }

    static Action getLeftAddAllAction(AccountSelectionPanel accountSelectionPanel) {
        return accountSelectionPanel.leftAddAllAction;
    }

    static JList getRightList(AccountSelectionPanel accountSelectionPanel) {
        return accountSelectionPanel.rightList;
    }

    static Action getRightRemoveAction(AccountSelectionPanel accountSelectionPanel) {
        return accountSelectionPanel.rightRemoveAction;
    }

    static Action getRightRemoveAllAction(AccountSelectionPanel accountSelectionPanel) {
        return accountSelectionPanel.rightRemoveAllAction;
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String value) {
        // Only a one-character input gets this extra XOR; longer inputs pass through unchanged to
        // decodeString.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index % 5; for example, index 7
     * gives 7 % 5 = 2 and uses the case 2 key. The result is interned, so equal constants share
     * one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
