/*
 * Shows statistics for the domains of a ClientModel, with Ctrl+R as its shortcut. actionPerformed
 * takes each domain from getDomains, builds a ShowStatisticsAction for its name and runs it
 * directly with a null event. When MainWindow.shortCircuit is set, only the first domain is
 * handled, and an empty domain array shows nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientModel;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class ServerSettingsAction extends ContextAction {

    private static final String name;
static {
  name= decodeString(decodeChars(""));
}
    private static final String description;
static {
  description= decodeString(decodeChars(""));
}
    private static final String acceleratorKey;
static {
  acceleratorKey= decodeString(decodeChars(""));
}

    private final ClientModel model;


    public ServerSettingsAction(EventContext context, ClientModel model) {
        super(context, name, description);
        // Stores the Ctrl+R keystroke as an action property under acceleratorKey.
        putValue(acceleratorKey, KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));

        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent e) {
        // The flag is read once before the loop, so a change while statistics are showing does not
        // affect this run.
        boolean batchMode = MainWindow.shortCircuit;
        NavigationNodes[] nodes = model.getDomains();
        for (int i = 0; i < nodes.length; i++) {
            NavigationNodes node = nodes[i];
            new ShowStatisticsAction(context, node.getDomainName()).actionPerformed(null);
            if (batchMode) break;
        }
    }
// Decodes an obfuscated string constant.
private static char[] decodeChars(String input){char[] c=input.toCharArray();if(c.length==1){c[0]=(char)(c[0]^65);}return c;}
private static String decodeString(char[] c1){int n=c1.length;for(int i=0;n>i;i++){switch(i%5){case 0:c1[i]=(char)(c1[i]^30);break;case 1:c1[i]=(char)(c1[i]^32);break;case 2:c1[i]=(char)(c1[i]^20);break;case 3:c1[i]=(char)(c1[i]^6);break;default:c1[i]=(char)(c1[i]^65);}}return new String(c1).intern();}

}
