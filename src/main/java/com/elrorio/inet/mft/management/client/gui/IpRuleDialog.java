/*
 * A StandardDialog that wraps an IpAccessRuleEditor so the user can enter an IP access rule. The
 * one-argument constructor opens it empty under the create title. The two-argument constructor
 * preloads an existing rule and switches to the edit title. getRule reads the result back from the
 * editor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IpRuleDialog extends StandardDialog {

    static {
        // Both keys are assigned once when the class loads, before any constructor can read them.
        titleKey = decodeString(scrambleStr(""));
        editTitleKey = decodeString(scrambleStr(""));
    }

    private static final String titleKey;
    private static final String editTitleKey;
    /**
     * The cast relies on getContent returning the editor that the constructor passed to super.
     */
    private final IpAccessRuleEditor panel = (IpAccessRuleEditor) getContent();

    public IpRuleDialog(EventContext context) {
        super(null, new StringResource(context, titleKey).toString(),
                new IpAccessRuleEditor(context), context);
    }

    public IpRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        // The title set by the delegated constructor is replaced, and the rule is loaded into the
        // editor.
        setTitle(new StringResource(context, editTitleKey).toString());
        panel.setRule(rule);
    }

    public IPAccessRule getRule() {
        return panel.getRule();
    }

    /**
     * Changes only a one-char input, by XOR with a fixed constant.
     */
    private static char[] scrambleStr(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 55);
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by index mod 5, then interns the result.
     */
    private static String decodeString(char[] a) {
        for (int i = 0, n; i < (n = a.length); ++i) {
            a[i] = (char) (a[i] ^ ((char) (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 55 : 55) : 110) : 22) : 55)));
        }
        return new String(a).intern();
    }
}
