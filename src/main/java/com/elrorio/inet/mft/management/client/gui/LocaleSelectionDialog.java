/*
 * A dialog for picking one locale from a given array, fixed at 350 by 240. Its title key is built
 * once at class load by passing a constant through scramble and then unscramble, and is resolved
 * through StringResource. The constructor reads back the LocaleSelectionPanel handed to the
 * superclass, and getSelectedLocale asks that panel for its locale.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleSelectionDialog extends StandardDialog {

    private final static Dimension SIZE = new Dimension(350, 240);
    private final static String TITLE = unscramble(scramble(""));

    private final LocaleSelectionPanel content;

    public LocaleSelectionDialog(EventContext context, Locale[] locales) {
        super(null, new StringResource(context, TITLE).toString(),
            new LocaleSelectionPanel(context, locales), context);
        // getContent returns what the super constructor received, so the cast matches the panel
        // created just above.
        content = (LocaleSelectionPanel)getContent();
        setSize(SIZE);
    }

    public Locale getSelectedLocale() {
        return content.getLocale();
    }

    // Decodes an obfuscated string constant.
    private static char[] scramble(String s) {
        // Only a one-character input is changed here; unscramble then XORs every char with a key
        // chosen by index mod 5.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ '\030');
        }
        return chars;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] =
                (char)(chars[i] ^ (i % 5 == 0 ? '\f' : (i % 5 == 1 ? '\016' : (i % 5 == 2 ? '\030' :
                                                                               (i % 5 == 3 ? '\007' :
                                                                                '\030')))));
        }
        return new String(chars).intern();
    }

}
