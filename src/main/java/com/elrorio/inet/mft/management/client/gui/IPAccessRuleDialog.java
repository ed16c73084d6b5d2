/*
 * Dialog for creating or editing one IP access rule, hosting an IpAccessRulePanel inside a
 * StandardDialog with no owner. The one-argument constructor builds a new-rule dialog. The
 * two-argument one reuses it, swaps in the edit title and loads the given rule into the panel.
 * getRule returns the panel's current rule.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

final class IPAccessRuleDialog extends StandardDialog {

    private static final String title=unscramble(scramble(""));

    private static final String editTitle=unscramble(scramble(""));

    private final IpAccessRulePanel content;


    public IPAccessRuleDialog(EventContext eventContext) {
        super(null, new StringResource(eventContext, title).toString(), new IpAccessRulePanel(eventContext), eventContext);

        // The panel is created inside the super call, before fields can be assigned, so it is
        // fetched back through getContent and cast.
        this.content = (IpAccessRulePanel)this.getContent();
    }

    public IPAccessRuleDialog(EventContext eventContext, IPAccessRule rule) {
        this(eventContext);
        // Runs after the base constructor, so the edit title replaces the one set there.
        this.setTitle(new StringResource(eventContext, editTitle).toString());
        this.content.setRule(rule);
    }

    public IPAccessRule getRule() {
        return this.content.getRule();
    }
// Decodes an obfuscated string constant.
private static char[] scramble(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^87);}return c;}
private static String unscramble(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^22);break;case 1:c1[i]=(char)(c1[i]^76);break;case 2:c1[i]=(char)(c1[i]^21);break;case 3:c1[i]=(char)(c1[i]^122);break;default:c1[i]=(char)(c1[i]^87);}}return new String(c1).intern();}

}
