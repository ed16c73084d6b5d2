package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.CommonEventContext;

import java.net.InetAddress;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A domain's IP access rules are checked in table order; moving a rule up or down reorders them and the
 * selection follows the rule, and the top and bottom rows go no further.
 */
public class IpRuleOrderTest {

    @Test
    public void movingRulesReordersThemAndStopsAtTheEnds() {
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        IPAccessRule any = new IPAccessRule("*", "everyone else", false);
        IPAccessRule local = new IPAccessRule(loopback, "this host", true);
        IPAccessRule ranged = new IPAccessRule(loopback.substring(0, loopback.length() - 1) + "*", "neighbours", true);
        CommonEventContext context = new CommonEventContext();
        IPAccessRuleTableModel model = new IPAccessRuleTableModel(context, new IPAccessRule[] {any, local, ranged});
        JTable table = new JTable(model);
        MoveUpAction up = new MoveUpAction(context, table, true);
        MoveDownAction down = new MoveDownAction(context, table, true);

        table.getSelectionModel().setSelectionInterval(1, 1);
        up.actionPerformed(null);
        assertArrayEquals(new IPAccessRule[] {local, any, ranged}, model.getRules());
        assertEquals(0, table.getSelectedRow());
        assertFalse(up.isEnabled());

        table.getSelectionModel().setSelectionInterval(2, 2);
        down.actionPerformed(null);
        assertArrayEquals(new IPAccessRule[] {local, any, ranged}, model.getRules());
        assertEquals(2, table.getSelectedRow());
        assertFalse(down.isEnabled());
    }
}
