/*
 * Builds a display-only information panel: a logo beside a header and a name label, then a
 * labelled table from LicenseTableModel and a labelled table from NetworkInterfaceTableModel.
 * MigLayout places everything in explicit grid cells. Label texts come from StringResource lookups
 * of constants decoded at class load, and one decoded constant also sets the column and row gaps.
 * Both tables are disabled and single-selection, with fixed column order and widths, and use
 * tooltip renderers on their later columns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.HeaderLabel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

final class ServiceInfoPanel extends ContextPanel {
    // XOR key used to decode the string constants
    private static final char[] key = new char[]{77, 2, 13, 3, 17};

    /**
     * Assigned once in the static block below from a resource looked up relative to this class.
     * That block runs after key is set, which unscramble needs; moving the block above key would
     * make unscramble read a null array.
     */
    private static final Icon logo;

    static {
        logo = new ImageIcon(ServiceInfoPanel.class.getResource(unscramble(scramble(""))), "");
    }

    /**
     * Preferred size for both table scroll panes, 200 wide by 84 high; growX lets the width
     * stretch with the panel.
     */
    private static final Dimension scrollSize = new Dimension(200, 84);

    private final JLabel headerLabel = new HeaderLabel(6);
    private final JLabel nameLabel = new JLabel();
    private final JLabel valueLabel = new JLabel();
    private final JLabel typeLabel = new JLabel();
    private final JLabel statusLabel = new JLabel();
    /**
     * Indices: 0 is the status label text, 1 the header, 2 the name, 3 the type, 4 the value text,
     * and 5 the gap used on both layout axes.
     */
    private static final String[] strings = new String[]{
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))
    };

    public ServiceInfoPanel(EventContext context) {
        super(context);
        // Read before any components are built; a nonzero count leads to one increment of
        // AbstractEvent.dispatchDepth after layout.
        boolean dispatching = LicenseTableModel.usageCount != 0;
        this.setLabelTexts();
        this.layoutComponents();
        if (dispatching) {
            AbstractEvent.dispatchDepth++;
        }
    }

    private void setLabelTexts() {
        this.headerLabel.setText(new StringResource(this.context, strings[1]).toString());
        this.nameLabel.setText(new StringResource(this.context, strings[2]).toString());
        this.valueLabel.setText(new StringResource(this.context, strings[4]).toString());
        this.typeLabel.setText(new StringResource(this.context, strings[3]).toString());
        this.statusLabel.setText(new StringResource(this.context, strings[0]).toString());
    }

    private void layoutComponents() {
        this.setLayout(new MigLayout(new LC(), new AC().gap(strings[5]), new AC().gap(strings[5])));
        // The logo spans column 0 over rows 0 and 1, with the header and name stacked in column 1.
        // From row 2 on, each label and table spans three columns.
        this.add(new JLabel(logo), new CC().cell(0, 0, 1, 2));
        this.add(this.headerLabel, new CC().cell(1, 0));
        this.add(this.nameLabel, new CC().cell(1, 1));
        this.add(this.typeLabel, new CC().cell(0, 2, 3, 1));
        this.add(this.createFirstTable(), new CC().cell(0, 3, 3, 1).growX());
        this.add(this.statusLabel, new CC().cell(0, 4, 3, 1));
        this.add(this.createSecondTable(), new CC().cell(0, 5, 3, 1).growX());
    }

    private JComponent createFirstTable() {
        JTable table = new JTable(new LicenseTableModel(this.context));
        // 0 is ListSelectionModel.SINGLE_SELECTION.
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        // A disabled table ignores selection and editing, which leaves it for display only.
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(scrollSize);
        return scrollPane;
    }

    private JComponent createSecondTable() {
        // Same setup as the license table plus a renderer on column 2; the model needs at least
        // three columns or getColumn(2) throws.
        JTable table = new JTable(new NetworkInterfaceTableModel(this.context));
        table.getSelectionModel().setSelectionMode(0);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        table.getColumnModel().getColumn(2).setCellRenderer(new TooltipTableCellRenderer());
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(scrollSize);
        return scrollPane;
    }

    private static char[] scramble(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 17;
        return cs;
    }

    /**
     * XOR decoding with this class's key; in scramble, one-char literals get an extra mask of 17
     * first.
     */
    private static String unscramble(char[] cs) {
        for (int i = 0, len = cs.length; i < len; ++i)
            cs[i] ^= key[i % 5];
        return new String(cs).intern();
    }
}
