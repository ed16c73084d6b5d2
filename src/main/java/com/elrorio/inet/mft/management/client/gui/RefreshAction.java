/*
 * A context action that asks its RefreshTarget to apply its current selection again. Its name and
 * description keys are computed once when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class RefreshAction extends ContextAction {
    private static final String nameKey = decodeString(decodeChars(""));
    private static final String descriptionKey = decodeString(decodeChars(""));
    /**
     * Guaranteed non-null by the constructor's Assert.
     */
    private RefreshTarget view;

    public RefreshAction(EventContext context, RefreshTarget view) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(view);
        this.view = view;
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Delegates directly; there is no error handling here, so any exception from
        // applySelection reaches the caller.
        view.applySelection();
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] decodeChars(String name) {
        char[] a = name.toCharArray();
        if (a.length == 1) {
            a[0] ^= 0x6a;
        }
        return a;
    }

    /**
     * XORs each char with one of five cycling keys chosen by index mod 5, then interns the result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n; i < (n = a.length); ++i) {
            a[i] = (char) (a[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 106 : 45) : 39) : 100) : 103)));
        }
        return new String(a).intern();
    }
}
