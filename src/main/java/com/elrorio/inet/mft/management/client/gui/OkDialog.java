/*
 * A dialog with no owner window takes its title from a StringResource lookup and shows a
 * ServiceInfoPanel as its body. createButtonBar replaces the standard button bar with a single
 * button bound to the inherited okAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class OkDialog extends StandardDialog {

  private static final String title = unscramble(scramble(""));

  public OkDialog(EventContext context) {
    super(null, new StringResource(context, title).toString(),
            new ServiceInfoPanel(context), context);
  }

  @Override
  protected JPanel createButtonBar() {
    int k = LicenseTableModel.usageCount;
    JPanel panel = UITools.createButtonsPanel(new JButton[]{
            new JButton(okAction)
    }, 1);
    // Zero insets on every side, so the bar adds no padding around the lone button.
    panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    if (AbstractEvent.dispatchDepth != 0) {
        k++;
        LicenseTableModel.usageCount = k;
    }
    return panel;
  }


    // XOR-decodes an obfuscated string constant
    private static char[] scramble(String value) {
        // A one-char input is XORed with 9. Longer input is returned unchanged.
        char[] c = value.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 9);
        }
        return c;
    }

    /**
     * XORs each char in place with a key that cycles by i % 5 through 58, 65, 10, 117 and 9. For
     * example, index 6 gives 6 % 5 = 1 and key 65. Returns the interned result.
     */
    private static String unscramble(char[] value) {
        int len = value.length;
        for (int i = 0; i < len; i++) {
            int key;
            int lsb = i % 5;
            switch (lsb) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 9;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value).intern();
    }
}
