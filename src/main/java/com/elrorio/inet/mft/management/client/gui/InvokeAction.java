/*
 * Swing action whose label is a string resource looked up by a fixed key. When fired, it calls
 * WebDavPanel.loadLanguagesOf for the host panel, using that panel's default configuration as the
 * argument. The event itself is not read.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InvokeAction extends AbstractAction {

    private final WebDavPanel host;
    /**
     * Computed once at class load by unscramble.
     */
    private static final String nameKey = unscramble(toScrambledChars(""));

    public InvokeAction(EventContext context, WebDavPanel host) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent e) {
        WebDavPanel.loadLanguagesOf(host, WebDavPanel.defaultConfigurationOf(host));
    }

    private static char[] toScrambledChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 44;
        }
        return cs;
    }

    /**
     * XORs each char with one of five fixed values picked by its position modulo 5, then interns
     * the result.
     */
    private static String unscramble(char[] cs) {
        for (int i = 0, cs1Length = cs.length; i < cs1Length; i++)
            cs[i] ^= (char) (i % 5 == 0 ? 74 : i % 5 == 1 ? 94 : i % 5 == 2 ? 84 : i % 5 == 3 ? 12 : 44);
        return new String(cs).intern();
    }
}
