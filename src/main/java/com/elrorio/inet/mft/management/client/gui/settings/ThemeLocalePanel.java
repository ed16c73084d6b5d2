/*
 * Shows two combo boxes, one for the client theme and one for the locale, and turns their
 * selections into a ClientSettings object and back. Both lists come from fresh
 * ClientSettingsRequest calls made while the fields are initialised. Label texts and the panel's
 * display name are StringResource lookups keyed by entries of the static strings table. The layout
 * constraints come from the same table.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.ClientSettings;
import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

final class ThemeLocalePanel extends ContextPanel {

    private final JLabel themeLabel = new JLabel();
    /**
     * Field initialisers run after super(context), so this.context is already set here; each combo
     * fires its own request rather than sharing one result.
     */
    private final JComboBox themeCombo = new JComboBox(new ClientSettingsRequest(this.context).fire().getThemes());
    private final JLabel localeLabel = new JLabel();
    private final JComboBox localeCombo = new JComboBox(new ClientSettingsRequest(this.context).fire().getSupportedLocales());

    public ThemeLocalePanel(EventContext context) {
        super(context);
        initLabels();
        initLayout();
    }

    /**
     * The casts assume the combos hold only the ThemeInfo and Locale objects supplied by the
     * request; a null selection passes straight through as null.
     */
    public ClientSettings getSettings() {
        return new ClientSettings((ThemeInfo) themeCombo.getSelectedItem(), (Locale) localeCombo.getSelectedItem());
    }

    /**
     * The selections only change if the given theme and locale are among the items already loaded
     * into the combos.
     */
    public void setSettings(ClientSettings settings) {
        themeCombo.setSelectedItem(settings.getTheme());
        localeCombo.setSelectedItem(settings.getLocale());
    }

    @Override
    public String toString() {
        // The panel's own name is a localized resource, so anything that displays the panel
        // through toString shows translated text.
        return new StringResource(context, strings[0]).toString();
    }

    private void initLabels() {
        themeLabel.setText(new StringResource(context, strings[1]).toString());
        localeLabel.setText(new StringResource(context, strings[2]).toString());
    }

    private void initLayout() {
        // By MigLayout's constructor order, strings[5] is the column constraint and strings[4] the
        // row constraint; strings[3] constrains the theme combo only.
        setLayout(new MigLayout("", strings[5], strings[4]));
        add(themeLabel);
        add(themeCombo, strings[3]);
        add(localeLabel);
        add(localeCombo);
    }

    /**
     * Built once at class load; indices 0 to 2 are resource keys and 3 to 5 are layout
     * constraints, as used above.
     */
    private static final String strings[] = new String[]{
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };

    /**
     * Only a one-character input is changed, by XOR with 0x12 on its first char; longer input
     * comes back as its plain char array.
     */
    private static char[] scramble(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    // XOR each character with a repeating five-value key
    private static String unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position: index 7 gives 7 % 5 = 2 and so key 101, and
            // index 9 falls to the default key 18.
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
