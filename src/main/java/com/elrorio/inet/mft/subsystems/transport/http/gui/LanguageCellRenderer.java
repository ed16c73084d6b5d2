/*
 * Renders TaggedProperties entries in a Swing list as plain text with no icon; any other value
 * keeps the default rendering.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.TaggedProperties;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LanguageCellRenderer extends DefaultListCellRenderer {

    private final String defaultLocale = DEFAULT_LOCALE_TEXT;

    private static final String DEFAULT_LOCALE_TEXT = unmaskToString(toCharArrayMasked(""));

    /**
     * The super call sets up colours and selection state first; only the text and icon are
     * overridden afterwards.
     */
    public Component getListCellRendererComponent(JList jlist, Object language, int i, boolean b, boolean b1) {
        Component result = super.getListCellRendererComponent(jlist, language, i, b, b1);
        if (language instanceof TaggedProperties) {
            setText(getName((TaggedProperties) language));
            setIcon(null);
        }
        return result;
    }

    /**
     * Shows the fixed default label for the default entry; otherwise it shows the display name, or
     * the tag when the display name is empty. For example, the tag "de" with an empty display name
     * is shown as "de".
     */
    private String getName(TaggedProperties language) {
        return isDefault(language) ? defaultLocale : language.getDisplayName().length() != 0 ? language.getDisplayName() : language.getTag();
    }

    private boolean isDefault(TaggedProperties language) {
        // An entry whose tag is the empty string counts as the default language.
        return "".equals(language.getTag());
    }

    private static char[] toCharArrayMasked(String value) {
        char[] valueAsCharArray = value.toCharArray();
        if (valueAsCharArray.length == 1) {
            valueAsCharArray[0] ^= 55;
        }
        return valueAsCharArray;
    }

    /**
     * XORs each character with a key that cycles every five positions and interns the result;
     * toCharArrayMasked applies an extra XOR only to one-character values.
     */
    private static String unmaskToString(char[] maskedValue) {
        for (int index = 0, length = maskedValue.length; index < length; index++) {
            maskedValue[index] ^= (index % 5) == 0 ? 86 : (index % 5) == 1 ? 113 : (index % 5) == 2 ? 125 : (index % 5) == 3 ? 125 : 55;
        }
        return new String(maskedValue).intern();
    }
}
