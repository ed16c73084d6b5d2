/*
 * Swing form for searching-service settings: an indexing period counted in hours, four
 * update-on-change checkboxes and a button that starts file indexing. The form holds no settings
 * logic of its own. The Listener fills it during construction through onInit, reads it back
 * through getConfiguration, and receives start-button clicks through onStartIndexing. Widgets are
 * created in the constructor, laid out by init into a single tab, and labelled from a Resources
 * bundle looked up by entries of resourceKeys. The inner Panel is the component handed out, and it
 * also supplies an id, text and icon so it can be shown as a tree item.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Enabler;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.windows.exception.ExceptionPresenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class SearchingServiceConfigurationPanel implements SearchingServiceConfigurationView {

    /**
     * Equals 3,600,000 ms, which is one hour. The spinner shows whole hours, while the view
     * methods exchange milliseconds.
     */
    private static final long INDEXING_PERIOD_FACTOR = 3600 * 1000;//milliseconds * sec * min

    /**
     * Shared by every instance. It is loaded once in the static block and returned by
     * Panel.getIcon.
     */
    private static final Icon ICON;

    /**
     * Fills the form, builds configurations from it and handles the start button. The constructor
     * asserts that it is non-null.
     */
    private final Listener listener;
    /**
     * Bundle for all visible text. Its name is resourceKeys[8].
     */
    private final Resources resources;

    /**
     * Root component returned by asJComponent. It is an inner-class instance so that it can read
     * resources.
     */
    private final Panel panel;
    private final JTabbedPane tabbedPane;
    private final JCheckBox indexingPeriodBox;
    private final IntegerSpinner indexingPeriodSpinner;
    private final JLabel indexingPeriodUnitsLabel;
    private final JCheckBox updateFileIndexUponUploadBox;
    private final JCheckBox updateFileIndexUponRenameBox;
    private final JCheckBox updateAccountIndexUponUpdatingBox;
    private final JCheckBox updateGroupIndexUponUpdatingBox;
    private final JButton startFileIndexingButton;

    public static int counter;

    /**
     * Built once at class load by xorString. Each index is used by position, either as a Resources
     * key or as a layout constraint, so reordering entries changes labels and layout.
     */
    private static final String[] resourceKeys = new String[]{
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))

    };

    static {

        // Loaded from the classpath relative to this class during class initialization, so a
        // failure here makes the whole class unusable.
        ICON = new ImageIcon(SearchingServiceConfigurationPanel.class.getResource(xorString(xorChars(""))), "");
    }

    public SearchingServiceConfigurationPanel(Listener listener, SearchingServiceConfiguration configuration) {

        int val = counter;

        Assert.notNull(listener);

        this.listener = listener;
        this.resources = new Resources(resourceKeys[8]);
        this.panel = new Panel();
        this.tabbedPane = new JTabbedPane();
        this.indexingPeriodBox = new JCheckBox();
        this.indexingPeriodSpinner = new IntegerSpinner(1L, 1000L);
        this.indexingPeriodUnitsLabel = new JLabel();
        this.updateFileIndexUponUploadBox = new JCheckBox();
        this.updateFileIndexUponRenameBox = new JCheckBox();
        this.updateAccountIndexUponUpdatingBox = new JCheckBox();
        this.updateGroupIndexUponUpdatingBox = new JCheckBox();
        this.startFileIndexingButton = new JButton();

        // init must come before onInit. onInit calls the setters, which touch these widgets, and
        // initI18n needs the tab that init adds.
        init();
        this.listener.onInit(this, configuration);

        final int indirect = val;

        if (indirect != 0) {
            int dispatchInt = AbstractEvent.dispatchDepth;
            dispatchInt = dispatchInt + 1;
            AbstractEvent.dispatchDepth = dispatchInt;
        }
    }

    /**
     * Converts hours to milliseconds, for example spinner 2 with the box ticked gives 7,200,000.
     * An unticked box gives null, whatever the spinner shows.
     */
    public Long getIndexingPeriod() {

        return indexingPeriodBox.isSelected() ? indexingPeriodSpinner.getLongValue() * INDEXING_PERIOD_FACTOR : null;
    }

    public void setIndexingPeriod(Long indexingPeriod) {

        int val = counter;
        indexingPeriodBox.setSelected(indexingPeriod != null);
        // Integer division truncates, so 5,400,000 ms shows as 1 hour. For null, 1 is shown as a
        // placeholder.
        indexingPeriodSpinner.setLongValue(indexingPeriod != null ? indexingPeriod / INDEXING_PERIOD_FACTOR : 1);
        // Keeps the spinner's enabled state in step with the checkbox when the value is set from
        // code.
        indexingPeriodSpinner.setEnabled(indexingPeriod != null);

        if (AbstractEvent.dispatchDepth != 0) {

            val = val + 1;
            counter = val;
        }
    }

    public boolean isUpdateFileIndexUponUpload() {

        return updateFileIndexUponUploadBox.isSelected();
    }

    public void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload) {

        updateFileIndexUponUploadBox.setSelected(updateFileIndexUponUpload);
    }

    public boolean isUpdateFileIndexUponRename() {

        return updateFileIndexUponRenameBox.isSelected();
    }

    public void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename) {

        updateFileIndexUponRenameBox.setSelected(updateFileIndexUponRename);
    }

    public boolean isUpdateAccountIndexUponUpdating() {

        return updateAccountIndexUponUpdatingBox.isSelected();
    }

    public void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating) {

        updateAccountIndexUponUpdatingBox.setSelected(updateAccountIndexUponUpdating);
    }

    public boolean isUpdateGroupIndexUponUpdating() {

        return updateGroupIndexUponUpdatingBox.isSelected();
    }

    public void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating) {

        updateGroupIndexUponUpdatingBox.setSelected(updateGroupIndexUponUpdating);
    }

    public void showErrorStartingIndexing(Exception ex) {

        // The dialog is anchored to panel and titled with resourceKeys[0].
        ExceptionPresenter.show(panel, resources.getString(resourceKeys[0]), ex);
    }

    public JComponent asJComponent() {
        // Returns the same Panel instance on every call.
        return panel;
    }

    public SearchingServiceConfiguration getConfiguration() {

        // Delegated so that the Listener builds the configuration object. With the shown
        // presenter, it is assembled from this panel's getters.
        return listener.getConfiguration(this);
    }

    public String getName() {

        // Same resource key as the tab title.
        return resources.getString(resourceKeys[6]);
    }

    public String getDescription() {

        return resources.getString(resourceKeys[9]);
    }

    /**
     * Called by the start button's ActionListener. In the shown presenter, this leads to
     * IndexingStarter.startIndexing.
     */
    public void startFileIndexingButtonActionPerformed() {

        listener.onStartIndexing(this);
    }

    private void init() {

        panel.setLayout(new BorderLayout(0, 0));

        // Added with an empty title, which initI18n replaces. setTitleAt(0) would fail if this tab
        // were missing.
        tabbedPane.addTab("", createTab0());

        // The BorderLayout constraint comes from resourceKeys[7].
        panel.add(tabbedPane, resourceKeys[7]);

        initI18n();
    }

    private Component createTab0() {

        // Column and row constraints come from resourceKeys[2] and resourceKeys[5]. The order of
        // the add calls below is the order in the layout.
        JPanel panel = new JPanel(new MigLayout("", resourceKeys[2], resourceKeys[5]));

        Enabler.bind(indexingPeriodBox, indexingPeriodSpinner);

        panel.add(indexingPeriodBox);
        panel.add(indexingPeriodSpinner);
        // The checkboxes share constraint resourceKeys[1], while the units label and the button
        // each use their own entry.
        panel.add(indexingPeriodUnitsLabel, resourceKeys[4]);
        panel.add(updateFileIndexUponUploadBox, resourceKeys[1]);
        panel.add(updateFileIndexUponRenameBox, resourceKeys[1]);
        panel.add(updateAccountIndexUponUpdatingBox, resourceKeys[1]);
        panel.add(updateGroupIndexUponUpdatingBox, resourceKeys[1]);
        // Forwards every click, so each press asks the Listener to start indexing again.
        startFileIndexingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                startFileIndexingButtonActionPerformed();
            }
        });
        panel.add(startFileIndexingButton, resourceKeys[3]);

        return panel;
    }

    private void initI18n() {

        // Runs after createTab0, so every widget given text here already exists.
        tabbedPane.setTitleAt(0, resources.getString(resourceKeys[6]));

        indexingPeriodBox.setText(resources.getString(resourceKeys[14]));
        indexingPeriodUnitsLabel.setText(resources.getString(resourceKeys[10]));
        updateFileIndexUponUploadBox.setText(resources.getString(resourceKeys[13]));
        updateFileIndexUponRenameBox.setText(resources.getString(resourceKeys[16]));
        updateAccountIndexUponUpdatingBox.setText(resources.getString(resourceKeys[12]));
        updateGroupIndexUponUpdatingBox.setText(resources.getString(resourceKeys[15]));
        startFileIndexingButton.setText(resources.getString(resourceKeys[11]));
    }

    /**
     * Changes only input of length one. Longer input comes back unchanged as a new array from
     * toCharArray.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 86);
        }
        return chars;
    }

    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String xorString(char[] chars) {
        // Overwrites the passed array in place and returns an interned String, so equal results
        // share one instance.
        int len, i;

        len = chars.length;
        i = 0;
        int key;

        while (true) {

            if (!(len > i))
                break;

            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (ch ^ key);
            ++i;
        }
        return new String(chars).intern();
    }

    /**
     * Non-static so it can read the enclosing panel's resources. It is used as the root component
     * and as a tree item.
     */
    class Panel extends JPanel implements Identifiable, TreeItem {

        /**
         * Resolved through Panel's own xorString, not the outer one.
         */
        private static final String titleKey = xorString(xorChars(""));

        /**
         * Returns the same localized string as getText, so the id follows the current bundle.
         */
        public String getId() {

            return resources.getString(titleKey);
        }

        public String getText() {

            return resources.getString(titleKey);
        }

        public Icon getIcon() {

            return ICON;
        }

        /**
         * Counterpart of the outer xorChars, used only for titleKey.
         */
        private static char[] xorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 67);
            }
            return chars;
        }

        // Decodes a string by XOR-ing each character with a repeating five-value key
        private static String xorString(char[] chars) {
            // Same in-place rewrite and interning as the outer xorString, with its own
            // per-position values.
            int len, i;

            len = chars.length;
            i = 0;
            int key;

            while (true) {

                if (!(len > i))
                    break;

                char ch = chars[i];
                switch (i % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 3;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 15;
                        break;
                    default:
                        key = 67;
                        break;
                }
                chars[i] = (char) (ch ^ key);
                ++i;
            }
            return new String(chars).intern();
        }
    }
}
