/*
 * Tree item panel for one domain's runtime statistics: running status, start and stop dates,
 * current and total sessions, uploaded and downloaded bytes with file counts, and three quota
 * usages, plus start, refresh and reset actions offered both as buttons and in a popup menu. The
 * constructor fills the captions from string resources, builds a fields tab and a button row,
 * binds itself for StatisticsEvent and runs the refresh action once. onStatistics then rewrites
 * every value field whenever an event with this panel's name arrives, and destroy unbinds it so a
 * discarded panel stops receiving them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.LabelField;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

final class StatisticsPanel
extends IdentifiedTreeItem2
implements StatisticsListener {
    /**
     * Each ...Key is a StringResource key for caption or value text, while dateFormat is used
     * directly as a SimpleDateFormat pattern and iconPath as a class-loader resource path; all are
     * decoded once at class load.
     */
    private static final String statusKey = xorDecode(toXorChars(""));
    private static final String runningKey = xorDecode(toXorChars(""));
    private static final String stoppedKey = xorDecode(toXorChars(""));
    private static final String startDateKey = xorDecode(toXorChars(""));
    private static final String stopDateKey = xorDecode(toXorChars(""));
    private static final String currentSessionsKey = xorDecode(toXorChars(""));
    private static final String totalSessionsKey = xorDecode(toXorChars(""));
    private static final String uploadedKey = xorDecode(toXorChars(""));
    private static final String downloadedKey = xorDecode(toXorChars(""));
    private static final String uploadsQuotaKey = xorDecode(toXorChars(""));
    private static final String downloadsQuotaKey = xorDecode(toXorChars(""));
    private static final String transfersQuotaKey = xorDecode(toXorChars(""));
    private static final String notAvailableKey = xorDecode(toXorChars(""));
    private static final String transferFormatKey = xorDecode(toXorChars(""));
    private static final String quotaFormatKey = xorDecode(toXorChars(""));
    private static final String dateFormat = xorDecode(toXorChars(""));
    private static final String iconPath = xorDecode(toXorChars(""));
    /**
     * Each statistic is a JLabel caption paired with a LabelField value; captions are set once in
     * loadLabelTexts and values only in onStatistics.
     */
    private final JLabel statusLabel = new JLabel();
    private final LabelField statusField = new LabelField();
    private final JLabel startDateLabel = new JLabel();
    private final LabelField startDateField = new LabelField();
    private final JLabel stopDateLabel = new JLabel();
    private final LabelField stopDateField = new LabelField();
    private final JLabel currentSessionsLabel = new JLabel();
    private final LabelField currentSessionsField = new LabelField();
    private final JLabel totalSessionsLabel = new JLabel();
    private final LabelField totalSessionsField = new LabelField();
    private final JLabel uploadedLabel = new JLabel();
    private final LabelField uploadedField = new LabelField();
    private final JLabel downloadedLabel = new JLabel();
    private final LabelField downloadedField = new LabelField();
    private final JLabel uploadsQuotaLabel = new JLabel();
    private final LabelField uploadsQuotaField = new LabelField();
    private final JLabel downloadsQuotaLabel = new JLabel();
    private final LabelField downloadsQuotaField = new LabelField();
    private final JLabel transfersQuotaLabel = new JLabel();
    private final LabelField transfersQuotaField = new LabelField();
    /**
     * Typed as DomainAction rather than Action because onStatistics calls its updateText with the
     * running state.
     */
    private final DomainAction startAction;
    private final Action refreshAction;
    private final Action resetAction;
    /**
     * Constraint string passed to add() when the button row is placed in this panel.
     */
    private static final String buttonsConstraint = xorDecode(toXorChars(""));
    /**
     * One icon shared by every instance, loaded once through the class loader from iconPath.
     */
    private static final Icon statusIcon = new ImageIcon(StatisticsPanel.class.getClassLoader().getResource(iconPath), "");

    public StatisticsPanel(EventContext context, String domain, ClientModel model) {
        super(context, domain);
        int flag = ShowStatisticsAction.flag;
        // All three actions act on this.name, the item name that the superclass holds for the
        // domain; only reset also needs the client model.
        this.startAction = new DomainAction(this.context, this.name);
        this.refreshAction = new ShowStatisticsAction(this.context, this.name);
        this.resetAction = new DeleteAction(this.context, this.name, model);
        this.loadLabelTexts();
        this.tabbedPane.addTab(this.toString(), this.buildFieldsPanel());
        this.add(this.buildButtonsPanel(), buttonsConstraint);
        // Binding comes before the first refresh so a StatisticsEvent raised by that refresh can
        // already reach onStatistics.
        this.context.bind(StatisticsEvent.class, this);
        // Invoked directly with a null ActionEvent rather than from a button, so the refresh
        // action must not depend on the event object.
        this.refreshAction.actionPerformed(null);
        // Shared counter, bumped only while the static flag is set
        if (flag != 0) {
            int count = AbstractEvent.counter;
            count++;
            AbstractEvent.counter = count;
        }
    }

    public void onStatistics(StatisticsEvent event) {
        // Every bound panel sees every StatisticsEvent; the name check keeps each panel to its own
        // domain.
        if (!event.getName().equals(this.name)) {
            return;
        }
        Statistics stats = event.getStatistics();
        // Running means started and not yet stopped: a start date with a null stop date gives
        // running, while a null start date, or both dates set, gives stopped.
        boolean isRunning = stats.getStartDate() != null && stats.getStopDate() == null;
        this.statusField.setText(new StringResource(this.context, isRunning ? runningKey : stoppedKey).toString());
        // Passes the running state on so the start action can adjust its text to match.
        this.startAction.updateText(isRunning);
        this.currentSessionsField.setText(Integer.toString(stats.getCurrentSessions()));
        this.totalSessionsField.setText(Integer.toString(stats.getTotalSessions()));
        // A null start or stop date shows the not-available text instead of a date, see
        // formatDate.
        this.startDateField.setText(this.formatDate(stats.getStartDate()));
        this.stopDateField.setText(this.formatDate(stats.getStopDate()));
        // Byte total and file count are combined into one cell through the transfer format.
        this.uploadedField.setText(this.formatTransfer(stats.getBytesUploaded(), stats.getFilesUploaded()));
        this.downloadedField.setText(this.formatTransfer(stats.getBytesDownloaded(), stats.getFilesDownloaded()));
        // Each quota cell shows the amount in use against the limit, or the not-available text
        // when the quota is null.
        this.uploadsQuotaField.setText(this.formatQuota(stats.getUploadsQuota(), stats.getCurrentUploads()));
        this.downloadsQuotaField.setText(this.formatQuota(stats.getDownloadsQuota(), stats.getCurrentDownloads()));
        this.transfersQuotaField.setText(this.formatQuota(stats.getTransfersQuota(), stats.getCurrentTransfers()));
    }

    /**
     * Builds a new popup on each call: start and refresh, a separator, then reset. The items wrap
     * the panel's own actions, so their text and enabled state follow those actions.
     */
    public void showMenu(Component comp, int x, int y) {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem(this.startAction);
        // deriveFont(0) applies Font.PLAIN, dropping any bold or italic style from the menu item
        // font.
        item.setFont(item.getFont().deriveFont(0));
        popup.add(item);
        item = new JMenuItem(this.refreshAction);
        item.setFont(item.getFont().deriveFont(0));
        popup.add(item);
        popup.addSeparator();
        item = new JMenuItem(this.resetAction);
        item.setFont(item.getFont().deriveFont(0));
        popup.add(item);
        popup.show(comp, x, y);
    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return statusIcon;
    }

    @Override
    public void destroy() {
        // Counterpart of the bind in the constructor; without it a destroyed panel would keep
        // receiving statistics events.
        this.context.unbind(StatisticsEvent.class, this);
    }

    @Override
    public String toString() {
        // The domain name serves as the tab title and, via getText, as the tree text.
        return this.name;
    }

    private void loadLabelTexts() {
        this.statusLabel.setText(new StringResource(this.context, statusKey).toString());
        this.currentSessionsLabel.setText(new StringResource(this.context, currentSessionsKey).toString());
        this.totalSessionsLabel.setText(new StringResource(this.context, totalSessionsKey).toString());
        this.startDateLabel.setText(new StringResource(this.context, startDateKey).toString());
        this.stopDateLabel.setText(new StringResource(this.context, stopDateKey).toString());
        this.uploadedLabel.setText(new StringResource(this.context, uploadedKey).toString());
        this.downloadedLabel.setText(new StringResource(this.context, downloadedKey).toString());
        this.uploadsQuotaLabel.setText(new StringResource(this.context, uploadsQuotaKey).toString());
        this.downloadsQuotaLabel.setText(new StringResource(this.context, downloadsQuotaKey).toString());
        this.transfersQuotaLabel.setText(new StringResource(this.context, transfersQuotaKey).toString());
    }

    private JComponent buildFieldsPanel() {
        StandardPanel p = new StandardPanel();
        p.addTextField(this.statusLabel, this.statusField);
        p.addTextField(this.startDateLabel, this.startDateField);
        p.addTextField(this.stopDateLabel, this.stopDateField);
        p.addTextField(this.currentSessionsLabel, this.currentSessionsField);
        p.addTextField(this.totalSessionsLabel, this.totalSessionsField);
        p.addTextField(this.uploadedLabel, this.uploadedField);
        p.addTextField(this.downloadedLabel, this.downloadedField);
        p.addTextField(this.uploadsQuotaLabel, this.uploadsQuotaField);
        p.addTextField(this.downloadsQuotaLabel, this.downloadsQuotaField);
        p.addTextField(this.transfersQuotaLabel, this.transfersQuotaField);
        // Called after the last row is added and before the border is set.
        p.finish();
        p.useEmptyBorder();
        return p;
    }

    private JPanel buildButtonsPanel() {
        // Start and refresh share one button group and reset sits in a second group;
        // createHorizontalPanel places the two groups side by side.
        JPanel domainPanel = UITools.createButtonsPanel(new JButton[]{new JButton(this.startAction), new JButton(this.refreshAction)}, 0);
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(this.resetAction)}, 2);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{domainPanel, buttonsPanel}, 17, false);
        // Adds 12 pixels of empty space above the buttons and none on the other sides.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private String formatDate(Date date) {
        if (date != null) {
            // A new SimpleDateFormat is made per call because that class is not thread-safe and so
            // is not shared.
            return new SimpleDateFormat(dateFormat).format(date);
        }
        return new StringResource(this.context, notAvailableKey).toString();
    }

    private String formatTransfer(long bytes, long files) {
        // The formatted byte size is argument 0 and the file count argument 1 of the transfer
        // format.
        Object[] args = new Object[]{ByteFormat.format(bytes), new Long(files)};
        return new StringResource(this.context, transferFormatKey).toString(args);
    }

    private String formatQuota(Long quota, Long used) {
        if (quota != null) {
            // The amount in use is argument 0 and the limit argument 1, both passed through
            // ByteFormat.
            Object[] args = new Object[]{ByteFormat.format(used), ByteFormat.format(quota)};
            return new StringResource(this.context, quotaFormatKey).toString(args);
        }
        return new StringResource(this.context, notAvailableKey).toString();
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // A one-character source gets 66 here and 2 at position 0 in xorDecode, a net XOR of 64.
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 66);
        }
        return chars;
    }

    // Reverses the per-position XOR masking of string constants
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int mask;
            // Index 3 gives mask 51, and index 8 reuses it because 8 % 5 = 3.
            switch (i % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 51;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            length = chars.length;
            ++i;
        }
        return new String(chars).intern();
    }
}
