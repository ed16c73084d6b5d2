/*
 * A panel places an integer spinner row, with a label, a hint and a button, above a scrolling text
 * area. The button runs a TextAreaAction built with the given title and this panel. setNotes
 * replaces the text area's content, and getValue reads the spinner. Labels come from
 * StringResource lookups, and the strings array supplies the toString text and the two
 * BorderLayout positions.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SpinnerTextPanel extends JPanel {

  /**
   * Index 0 is returned by toString. Indexes 1 and 2 are the BorderLayout constraints for the
   * spinner row and for the text area.
   */
  private static final String[] strings = {
          decode(toChars("")),
          decode(toChars("")),
          decode(toChars(""))
  };
  private static final String spinnerLabelText = decode(toChars(""));
  private static final String hintText = decode(toChars(""));
  private final EventContext context;
  private final JLabel spinnerLabel;
  private final IntegerSpinner spinner;
  private final JLabel hintLabel;
  private final Action action;
  private final JButton button;
  private final JTextArea textArea;

  public SpinnerTextPanel(EventContext context, String title) {
    boolean flag = ControlFlags.state;
    Assert.notNull(context);
    this.context = context;

    spinnerLabel = new JLabel();
    spinner = new IntegerSpinner(1L, 1000L, 10L, 10L);
    hintLabel = new JLabel();
    // The action receives this panel before layout runs, so it holds a reference to a panel that
    // is still being built.
    action = new TextAreaAction(this.context, title, this);
    button = new JButton(action);
    textArea = new JTextArea();
    // Label texts are set before layoutComponents places the labels in the spinner row.
    setLabelTexts();
    layoutComponents();
    if (AbstractEvent.dispatchDepth != 0) {
      ControlFlags.state = !flag;
    }
  }

  public int getValue() {
    return spinner.getIntValue();
  }

  public void setNotes(String text) {
    textArea.setText(text);
  }

  @Override
  public String toString() {
    // Returns a fixed string rather than a component description, so anything that renders this
    // panel through toString shows that constant.
    return strings[0];
  }

  private void setLabelTexts() {
    spinnerLabel.setText(new StringResource(context, spinnerLabelText).toString());
    hintLabel.setText(new StringResource(context, hintText).toString());
  }

  private void layoutComponents() {
    // A 12-pixel vertical gap separates the spinner row from the text area, with no horizontal
    // gap.
    setLayout(new BorderLayout(0, 12));
    add(createSpinnerPanel(), strings[1]);
    add(new JScrollPane(textArea), strings[2]);
    setBorder(UITools.createRecommendedBorder());
  }

  private JComponent createSpinnerPanel() {
    StandardPanel panel = new StandardPanel();
    // Label, spinner, hint and button go into one StandardPanel row, and finish closes that layout
    // before the panel is returned.
    panel.addSpinner(spinnerLabel, spinner, hintLabel, button);
    panel.finish();
    return panel;
  }


    // XOR-decodes an obfuscated string constant
    private static char[] toChars(String value) {
        // A one-char input is XORed with 29. Any other length is returned unchanged.
        char[] c = value.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 29);
        }
        return c;
    }

    /**
     * Keys cycle by i % 5 through 82, 73, 117, 127 and 29. For example, index 5 wraps to 0 and
     * takes key 82. The array is changed in place and the result is interned.
     */
    private static String decode(char[] value) {
        int len = value.length;
        for (int i = 0; i < len; i++) {
            int key;
            int lsb = i % 5;
            switch (lsb) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 29;
                    break;
            }
            value[i] = (char) (value[i] ^ key);
        }
        return new String(value).intern();
    }
}
