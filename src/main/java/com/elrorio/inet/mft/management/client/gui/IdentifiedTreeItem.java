/*
 * A tab panel that also acts as a tree item and carries an identifier. Each instance fetches its
 * id once, at construction, by firing a GetIdRequest, then adds one label and calls finish. The
 * label text, key and icon are static and shared by all instances; the static block at the end of
 * the class sets them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.Identifiable;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class IdentifiedTreeItem extends TabPanel implements TreeItem, Identifiable {

    private final String id;

    private static final String label;
    private static final String key;
    private static final Icon icon;


    public IdentifiedTreeItem(EventContext eventContext) {
        super(eventContext, key);
        // Fixed for the life of the item; getId returns this string.
        this.id = new GetIdRequest(context).fire().getId().toString();

        addLabel(key, new StringResource(context, label).toString());
        finish();
    }

    public String getText() {
        // The tree shows whatever toString returns for this panel.
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }
// Decodes an obfuscated string constant.
private static char[] toXorChars(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^83);}return c;}
private static String xorDecode(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^69);break;case 1:c1[i]=(char)(c1[i]^82);break;case 2:c1[i]=(char)(c1[i]^112);break;case 3:c1[i]=(char)(c1[i]^11);break;default:c1[i]=(char)(c1[i]^83);}}return new String(c1).intern();}

static {
        label= xorDecode(toXorChars(""));
        key= xorDecode(toXorChars(""));
    // Loaded as a class-path resource relative to this class, once for all items.
    icon = new ImageIcon(IdentifiedTreeItem.class.getResource(xorDecode(toXorChars(""))), "");
}

}
