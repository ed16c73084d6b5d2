/*
 * Account panel that lets the user pick one locale from a given array, shown in a combo box
 * through LocaleListCellRenderer. The constructor resolves the title and name resource keys once,
 * puts both in the header, and keeps them for toString and getTitle. Any selection is accepted, so
 * isCorrect always returns true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class LocaleSelectionPanel extends AccountPanel {
    /**
     * These two keys are public, so other classes can resolve the same texts.
     */
    public static final String titleKey = xorDecode(toXorChars(""));
    public static final String nameKey = xorDecode(toXorChars(""));
    private static final String localeLabelKey = xorDecode(toXorChars(""));

    private final JComboBox localeCombo;
    /**
     * Resolved from titleKey and returned by toString, while value is resolved from nameKey and
     * returned by getTitle.
     */
    private final String displayName;
    private final String value;

    public LocaleSelectionPanel(EventContext context, Locale[] availableLocales) {
        super(context, new GridBagPanel());
        boolean flag = GuiState.switched;

        GridBagPanel panel = (GridBagPanel) content;
        // The combo's items come straight from the given array. An empty array leaves nothing
        // selected, so getLocale returns null.
        localeCombo = new JComboBox(availableLocales);
        localeCombo.setRenderer(new LocaleListCellRenderer());
        panel.addLine(new JLabel(new StringResource(this.context, localeLabelKey).toString()), localeCombo);
        displayName = new StringResource(this.context, titleKey).toString();
        value = new StringResource(this.context, nameKey).toString();
        header.setText(displayName, value);
        if (AbstractEvent.dispatchDepth != 0) {
            GuiState.switched = !flag;
        }
    }

    public String getTitle() {
        return value;
    }

    public Locale getLocale() {
        // Returns the selected item cast to Locale, or null when nothing is selected.
        return (Locale) localeCombo.getSelectedItem();
    }

    public boolean isCorrect() {
        return true;
    }

    @Override
    public String toString() {
        return displayName;
    }

    // Restores a string that is stored in scrambled form.
    private static char[] toXorChars(String s) {
        // Only a one-character string has its character XORed with 0x1c; any other string is
        // returned as its character array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1c;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by index modulo 5 (20, 57, 84, 40, 28), so index 6
     * uses 57, and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
