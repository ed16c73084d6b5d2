/*
 * Renders Syslog.Facility values in a Swing list as a label that joins the facility's numeric code
 * with a name looked up in resources. The default renderer first sets up the JLabel for selection
 * and focus, and only its text is then replaced. Any value that is not a facility keeps the
 * default rendering. A switch maps each facility to one entry of resourceKeys: entry 0 is the
 * format pattern, and entries 1 to 24 are names read through the Resources given at construction.
 * All keys are built once at class load by the file's own unpack and decode steps.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.subsystems.audit.syslog.Syslog;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class FacilityCellRenderer extends DefaultListCellRenderer {

    private final Resources resources;

    /**
     * Null is rejected here rather than at the first render.
     */
    FacilityCellRenderer(Resources resources) {
        Assert.notNull(resources);
        this.resources = resources;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The cast holds because DefaultListCellRenderer is a JLabel and returns itself.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Syslog.Facility) {
            Syslog.Facility facility = (Syslog.Facility) value;
            // resourceKeys[0] is used directly as the format pattern, not looked up in resources,
            // and receives the code and the looked-up name in that order.
            label.setText(String.format(resourceKeys[0], facility.code(), getMessage(facility)));
        }
        return label;
    }

    /**
     * Key indices do not follow facility order (Kern uses 18, User 10, Local7 24), so adding a
     * facility or reordering the key table means editing this switch and the array together.
     */
    private String getMessage(Syslog.Facility facility) {
        switch (facility) {
            case Kern:
                return resources.getString(resourceKeys[18]);
            case User:
                return resources.getString(resourceKeys[10]);
            case Mail:
                return resources.getString(resourceKeys[7]);
            case Daemon:
                return resources.getString(resourceKeys[17]);
            case Auth:
                return resources.getString(resourceKeys[3]);
            case Syslog_2:
                return resources.getString(resourceKeys[20]);
            case LinePrinter:
                return resources.getString(resourceKeys[11]);
            case News:
                return resources.getString(resourceKeys[12]);
            case UUCP:
                return resources.getString(resourceKeys[1]);
            case Cron:
                return resources.getString(resourceKeys[5]);
            case AuthPrivate:
                return resources.getString(resourceKeys[13]);
            case FTP:
                return resources.getString(resourceKeys[23]);
            case NTP:
                return resources.getString(resourceKeys[9]);
            case LogAudit:
                return resources.getString(resourceKeys[22]);
            case LogAlert:
                return resources.getString(resourceKeys[6]);
            case Clock:
                return resources.getString(resourceKeys[14]);
            case Local0:
                return resources.getString(resourceKeys[4]);
            case Local1:
                return resources.getString(resourceKeys[2]);
            case Local2:
                return resources.getString(resourceKeys[8]);
            case Local3:
                return resources.getString(resourceKeys[15]);
            case Local4:
                return resources.getString(resourceKeys[19]);
            case Local5:
                return resources.getString(resourceKeys[21]);
            case Local6:
                return resources.getString(resourceKeys[16]);
            case Local7:
                return resources.getString(resourceKeys[24]);
            // Reached only for a facility constant not listed above; the exception would then
            // surface while the list paints.
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Holds twenty-five entries: index 0 is the format pattern, and each index from 1 to 24 is
     * used by exactly one facility in getMessage.
     */
    private static final String[] resourceKeys = {decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack("")), decode(unpack("")),
            decode(unpack("")), decode(unpack(""))
    };

    /**
     * Only a one-character string has its char XORed with 0x3b; longer or empty strings pass
     * through unchanged.
     */
    private static char[] unpack(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x3b;
        }
        return cs;
    }

    // restores an obfuscated string constant
    private static String decode(char[] cs) {
        // The key cycles through five values by index modulo 5; index 6, for example, gives 6 % 5
        // = 1 and key 99. Interning lets equal keys share one String.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 59;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
