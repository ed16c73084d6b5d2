/*
 * Builds a panel where the user picks one of a set of tagged property profiles from a combo box,
 * sees the chosen profile's properties in a table, and loads an image whose bytes the panel keeps.
 * The constructor creates all components first, then configures the table, sets the label texts,
 * lays out the panel, fills the combo and shows the initial image. Helper classes in the package
 * reach the private methods through the static accessors. Selecting an item refreshes the table,
 * the refresh action reloads the constructor's profiles, and the data holder replaces the image.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AddLocaleAction;
import com.elrorio.inet.mft.management.client.gui.ProfileTableModel;
import com.elrorio.inet.mft.subsystems.transport.http.gui.LanguageCellRenderer;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.TaggedProperties$TagComparator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.LoadDataAction$DataHolder;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Profile selection panel.
 */
final class ProfileSelectionPanel extends ContextPanel {

    /**
     * Height in pixels of the table's scrollable viewport; the width is taken from the table's
     * preferred width.
     */
    private static final int TABLE_VIEW_HEIGHT = 250;

    /**
     * Profiles exactly as passed to the constructor. The field is never reassigned, so the refresh
     * action always restores this set; the combo holds copies of its elements.
     */
    private final TaggedProperties[] profiles;

    private final JLabel label;
    private final JComboBox profileCombo;
    private final JButton selectButton;
    private final JButton refreshButton;
    private final ProfileTableModel tableModel;
    private final JTable table;
    /**
     * Bytes of the image currently shown. They are replaced each time showImage runs and are
     * returned as is by getImageData.
     */
    private byte[] imageData;

    private final JLabel dataLabel;
    private final JLabel imageLabel;
    private final JButton loadButton;

    /**
     * Resource keys and layout constraints, looked up by index throughout the panel and built once
     * when the class loads.
     */
    private static final String[] strings = new String[] {
        decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
        , decode(toChars(""))
    };

    /**
     * Every component is created before configureTable, layoutPanel and setProfiles use them. The
     * select button starts disabled until setProfiles finds at least one profile.
     */
    public ProfileSelectionPanel(EventContext context, TaggedProperties[] profiles, byte[] imageData) {
        super(context);
        this.profiles = profiles;

        label = new JLabel();
        profileCombo = new JComboBox();

        profileCombo.setRenderer(new LanguageCellRenderer());
        // Selecting a combo item refreshes the property table; the listener ignores deselection
        // events.
        profileCombo.addItemListener(new SelectedItemListener(this));

        selectButton = new JButton(new AddLocaleAction(this.context, profileCombo));
        selectButton.setEnabled(false);

        refreshButton = new JButton(new RefreshAction(this.context, this));
        tableModel = new ProfileTableModel(this.context);
        table = new JTable(tableModel);
        dataLabel = new JLabel();
        imageLabel = new JLabel();
        loadButton = new JButton(createLoadAction());

        configureTable();
        initLabels();
        layoutPanel();
        setProfiles(profiles);
        showImage(imageData);
    }

    /**
     * Returns the combo's current entries in combo order, which after setProfiles are the sorted
     * copies rather than the constructor's array. The cast holds because JComboBox() starts with a
     * DefaultComboBoxModel and setProfiles installs only DefaultComboBoxModels. With no profiles
     * the result is an empty array.
     */
    public TaggedProperties[] getProfiles() {
        List list = new ArrayList();
        DefaultComboBoxModel model = (DefaultComboBoxModel) profileCombo.getModel();
        for(int i = 0; i < model.getSize(); i++) {
            list.add((TaggedProperties) model.getElementAt(i));
        }

        return (TaggedProperties[]) list.toArray(new TaggedProperties[list.size()]);
    }

    public byte[] getImageData() {
        return imageData;
    }

    @Override
    public String toString() {
        return new StringResource(context, strings[9]).toString();
    }

    /**
     * Applies a client property, single-row selection, no cell gaps and a fixed column order. The
     * first two columns get small widths, so the model must have at least two columns or
     * getColumn(1) throws.
     */
    private void configureTable() {
        table.putClientProperty(strings[8], Boolean.TRUE);

        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        table.getColumnModel().getColumn(0).setMinWidth(5);
        table.getColumnModel().getColumn(0).setPreferredWidth(5);

        table.getColumnModel().getColumn(1).setMinWidth(5);
        table.getColumnModel().getColumn(1).setPreferredWidth(15);
        // The viewport width follows the table's preferred width at this point, so the column
        // widths are set before it.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, TABLE_VIEW_HEIGHT));
    }

    /**
     * The data holder routes loaded bytes back into showImage; the notification and the image file
     * chooser are handed to the action with them.
     */
    private LoadDataAction createLoadAction() {
        LoadDataAction$DataHolder d = new ProfileDataHolder(this);
        Notification n = new Notification(context, strings[12], strings[11], 0);
        return new LoadDataAction(context, strings[10], d, createFileChooser(), n);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[13]).toString());
    }

    private void initLabels() {
        label.setText(new StringResource(context, strings[1]).toString());
        dataLabel.setText(new StringResource(context, strings[0]).toString());
    }

    /**
     * Places the control panel and the table panel into the BorderLayout using constraint strings
     * from the table.
     */
    private void layoutPanel() {
        setLayout(new BorderLayout(0, 0));
        add(createControlPanel(), strings[6]);
        add(createTablePanel(), strings[7]);
    }

    /**
     * The MigLayout takes its column and row constraints from the table. Components are added in
     * this order: data label, scrollable image preview, load button, profile label, combo, select
     * button and refresh button.
     */
    private JPanel createControlPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[4], strings[5]));
        panel.add(dataLabel);
        JScrollPane p = new JScrollPane(imageLabel);
        // The fixed preferred size keeps a large image from growing the panel; the scroll pane
        // lets it be scrolled instead.
        p.setPreferredSize(new Dimension(150,70));
        panel.add(p);
        panel.add(loadButton, strings[3]);

        panel.add(label);
        panel.add(profileCombo, strings[2]);
        panel.add(selectButton, strings[2]);
        panel.add(refreshButton, strings[3]);
        return panel;
    }

    private JPanel createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        JScrollPane pane = new JScrollPane(table);
        panel.add(pane, strings[7]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    /**
     * Copies each profile, sorts the copies with the tag comparator and installs them as a new
     * combo model, so the caller's array is never reordered. A null array leaves the current model
     * in place. The finally block updates the select button on that early return and also when
     * copying or sorting throws.
     */
    private void setProfiles(TaggedProperties[] profiles) {
        try {
            if(profiles == null) {
                return;
            }

            TaggedProperties[] plainTable = new TaggedProperties[profiles.length];
            for (int i = 0; i < plainTable.length; i++) {
                plainTable[i] = new TaggedProperties(profiles[i]);
            }

            Arrays.sort(plainTable, new TaggedProperties$TagComparator());

            profileCombo.setModel(new DefaultComboBoxModel(plainTable));
            // Refreshes the table from the new model's selected entry. DefaultComboBoxModel
            // selects the first entry of a non-empty array, and for an empty array the selection
            // is null.
            refreshSelection();
        } finally {
            updateButtons();
        }
    }


    /**
     * The select button is enabled only when the combo holds at least one profile.
     */
    private void updateButtons() {
        selectButton.setEnabled(profileCombo.getModel().getSize() > 0);
    }

    /**
     * The icon is built from the raw bytes, then the same array reference, not a copy, is stored
     * for getImageData.
     */
    private void showImage(byte[] imageData) {
        imageLabel.setIcon(new ImageIcon(imageData));
        
        this.imageData = imageData;
    }

    /**
     * Passes the combo's selected profile to the table model, including a null selection when the
     * combo is empty.
     */
    private void refreshSelection() {
        TaggedProperties profile = (TaggedProperties) profileCombo.getSelectedItem();
        tableModel.setProperties(profile);
    }

    /**
     * These static entry points let the listener, the data holder and the refresh action in this
     * package reach the panel's private members.
     */
    static void setImageData(ProfileSelectionPanel profileSelectionPanel, byte[] imageData) {
        profileSelectionPanel.showImage(imageData);
    }

    static void refreshSelection(ProfileSelectionPanel profileSelectionPanel) {
        profileSelectionPanel.refreshSelection();
    }

    /**
     * Returns the constructor's array itself, which the refresh action hands back to setProfiles.
     */
    static TaggedProperties[] getInitialProfiles(ProfileSelectionPanel profileSelectionPanel) {
        return profileSelectionPanel.profiles;
    }

    static void setProfiles(ProfileSelectionPanel profileSelectionPanel, TaggedProperties[] profiles) {
        profileSelectionPanel.setProfiles(profiles);
    }

    /**
     * A one-character input has its character XORed with 6 before decode runs; input of any other
     * length is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 6;
        return chars;
    }

    /**
     * XORs each character in place with one of five constants, chosen by its offset modulo 5, and
     * interns the result. For example, offset 7 gives 7 % 5 = 2 and uses 37.
     */
    private static String decode(char[] chars) {
        int max = chars.length;
        for (int offset = 0; offset < max; offset++) {
            switch(offset % 5) {
            case 0:
                chars[offset] ^= 81;
                break;
            case 1:
                chars[offset] ^= 76;
                break;
            case 2:
                chars[offset] ^= 37;
                break;
            case 3:
                chars[offset] ^= 102;
                break;
            default:
                chars[offset] ^= 6;
            }
        }

        return new String(chars).intern();
    }
}
