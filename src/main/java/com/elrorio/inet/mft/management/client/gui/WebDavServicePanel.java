/*
 * Editor for a WebDAV service descriptor that has two flags, HTTP allowed and HTTPS allowed, each
 * shown as a check box. setServiceDescriptor copies a descriptor's flags into the boxes, and
 * getServiceDescriptor builds a new descriptor from their current state, so the descriptor handed
 * in is only read, never modified. All visible text and layout constraints come from one decoded
 * string array indexed by position. The check boxes sit in a scroll pane next to an empty button
 * row.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

final class WebDavServicePanel
extends ContextPanel
implements ServiceEditor {
    private final JCheckBox httpCheckBox = new JCheckBox();
    private final JCheckBox httpsCheckBox = new JCheckBox();
    /**
     * Index roles: 0 is the panel title, 1 and 2 the HTTPS and HTTP box texts, 3 the per-box
     * MigLayout constraint, 5 and 4 the MigLayout column and row constraints, 7 and 6 the
     * BorderLayout positions of the scroll pane and the button row. Reordering entries moves text
     * and constraints to the wrong place.
     */
    private static final String[] panelStrings = new String[]{WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars("")),
            WebDavServicePanel.decodeString(WebDavServicePanel.toXorChars(""))};

    public WebDavServicePanel(EventContext context) {
        super(context);
        // Box texts are set before the layout adds the boxes.
        this.initCheckBoxes();
        this.initLayout();
    }

    public WebDavServicePanel(EventContext context, WebDavServiceDescriptor descriptor) {
        this(context);
        // Runs the one-argument constructor first so the check boxes exist before values are
        // copied into them.
        this.setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof WebDavServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        // Builds a new descriptor from the boxes' current state each time, so the result includes
        // edits not yet saved.
        return new WebDavServiceDescriptor(this.httpCheckBox.isSelected(), this.httpsCheckBox.isSelected());
    }

    public void setServiceDescriptor(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type; accepts can be used to
        // test first.
        WebDavServiceDescriptor descriptor = (WebDavServiceDescriptor)serviceDescriptor;
        this.httpCheckBox.setSelected(descriptor.getHttpAllowed());
        this.httpsCheckBox.setSelected(descriptor.getHttpsAllowed());
    }

    /**
     * This panel binds no listeners or events, so there is nothing to release.
     */
    public void destroy() {
    }

    public boolean isCorrect() {
        // No combination of the two boxes is rejected, including both cleared.
        return true;
    }

    @Override
    public String toString() {
        return panelStrings[0];
    }

    private void initCheckBoxes() {
        this.httpCheckBox.setText(panelStrings[2]);
        this.httpsCheckBox.setText(panelStrings[1]);
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        // The scroll pane keeps the check boxes reachable when the panel is smaller than its
        // content.
        this.add(new JScrollPane(this.buildCheckPanel()), panelStrings[7]);
        this.add(this.buildButtonsPanel(), panelStrings[6]);
    }

    private JPanel buildCheckPanel() {
        JPanel panel = new JPanel(new MigLayout("", panelStrings[5], panelStrings[4]));
        panel.add(this.httpCheckBox, panelStrings[3]);
        panel.add(this.httpsCheckBox, panelStrings[3]);
        return panel;
    }

    private JPanel buildButtonsPanel() {
        // An empty button array gives a button row with no buttons.
        return UITools.createButtonsPanel(new JButton[0], 2);
    }

    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        // A one-character source gets 103 here and 40 at position 0 in decodeString, a net XOR of
        // 79.
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 103);
        }
        return chars;
    }

    // Reverses the per-position XOR masking of string constants
    private static String decodeString(char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            int mask;
            // Index 4 falls to the default mask 103; index 5 starts the cycle again with 40.
            switch (i % 5) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 4;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            length = chars.length;
            ++i;
        }
        return new String(chars).intern();
    }
}
