/*
 * Provides a base panel whose whole area is a JTabbedPane that subclasses fill with tabs, plus a
 * helper that wraps a component for use as tab content. The tab pane goes into a BorderLayout
 * under a constraint string that the static initializer computes once, when the class loads,
 * before any constructor runs. The two private helpers produce that string: the first adjusts the
 * characters and the second applies a position-based XOR and interns the result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class AbstractTabbedPanel extends ContextPanel {
    /**
     * Created by the constructor and never replaced, so subclasses can add tabs to it at any time
     * after the super call returns.
     */
    protected final JTabbedPane tabbedPane;
    public static boolean modified;
    private static final String tabName;

    static {
        // Runs once at class load, so every instance places its tab pane under the same interned
        // constraint string.
        tabName = xorDecode(toXorChars(""));
    }

    protected AbstractTabbedPanel(EventContext eventContext) {
        super(eventContext);
        this.tabbedPane = new JTabbedPane();
        this.setLayout(new BorderLayout());
        // The constraint string picks the BorderLayout region that holds the tab pane.
        this.add(this.tabbedPane, tabName);
    }

    /**
     * Returns a new bordered panel rather than the scroll pane itself; the JScrollPane is added
     * without a constraint, so it fills the panel's BorderLayout center.
     */
    protected JComponent wrapInScrollPane(JComponent jComponent) {
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add(new JScrollPane(jComponent));
        jPanel.setBorder(UITools.createRecommendedBorder());
        return jPanel;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String value) {
        // Only a one-character input is changed, by XOR with 0x24; empty and longer inputs come
        // back unchanged as a fresh char array.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Works on the given array in place: the key depends on the position modulo 5, so index 7
        // gives 7 % 5 = 2 and key 13, and the result is interned so equal values share one
        // instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
