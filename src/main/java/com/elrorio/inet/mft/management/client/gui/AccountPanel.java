/*
 * Provides the common frame for wizard pages: a header panel above a caller-supplied content
 * panel, laid out with BorderLayout and a compound etched border. Subclasses supply isCorrect(),
 * which allowsNext() uses to decide whether the user may move forward. Moving back is always
 * permitted.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class AccountPanel
  extends ContextPanel
  implements Verifiable, WizardPanel
{
  protected HeaderPanel header;
  protected JPanel content;

  public AccountPanel(EventContext context, JPanel content)
  {
    super(context);
    setLayout(new BorderLayout(0, 12));
    header = new HeaderPanel();
    // labels[0] and labels[1] are the BorderLayout constraints for the header and content slots.
    add(header, labels[0]);
    Assert.notNull(content);
    this.content = content;
    add(this.content, labels[1]);
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), 
      UITools.createRecommendedBorder()));
  }

  public boolean allowsNext()
  {
    return isCorrect();
  }

  public boolean allowsPrevious()
  {
    return true;
  }

  public static int instanceCount;
  /**
   * Built when the class initializes, so the constructor can already use them as layout
   * constraints.
   */
  private static final String[] labels = { decode(toChars("")), decode(toChars("")) };

  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // A one-character input is XORed here with 0x7e, the same key decode uses where i % 5 == 4.
      // Decode then XORs it again with 11 for position 0.
      chars[0] ^= 0x7e;
    }
    return chars;
  }

  // Reverses the XOR masking of a string constant.
  private static String decode(char[] chars)
  {
    int length = chars.length;
    for (int i = 0; length > i; i++) {
      char c = chars[i];
      int key;
      // Keys repeat every five characters; e.g. index 7 gives 7 % 5 = 2 and key 108.
      switch (i % 5) {
        case 0:
          key = 11;
          break;
        case 1:
          key = 34;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 126;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }

}
