/*
 * Wraps a CredentialsPanel in a standard dialog that has no owner window and a localized title. It
 * exposes the username and password typed into that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

public class CredentialsDialog extends StandardDialog {
    // XOR key used to decode the string constants
    private static final char[] key = new char[]{16, 10, 115, 91, 124};
    private static final String title = unscramble(scramble(""));

    public CredentialsDialog(EventContext context) {
        super(null, new StringResource(context, title).toString(), new CredentialsPanel(context),
                context);
    }

    public String getUsername() {
        // The cast holds because content is the CredentialsPanel passed to the superclass
        // constructor.
        return ((CredentialsPanel) this.content).getUsername();
    }

    public String getPassword() {
        return ((CredentialsPanel) this.content).getPassword();
    }

    private static char[] scramble(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 0x7C;
        return cs;
    }

    /**
     * Same XOR decoding as the other classes here, with this class's own key; one-char literals
     * get an extra 0x7C mask in scramble.
     */
    private static String unscramble(char[] cs) {
        for (int i = 0, len = cs.length; i < len; ++i)
            cs[i] ^= key[i % 5];
        return new String(cs).intern();
    }
}
