/*
 * Builds a scrollable form of property editors for one workflow action class and converts between
 * that form and an ActionContext. The editors are created lazily: load, getActionContext,
 * setActionContext and isCorrect each call reset first, and only the first call builds anything.
 * Property descriptors come from a fresh instance of the action class. Before the loop that
 * creates the editors, alias lists are read once from the PGP keystore that KeystoreManager loads,
 * and properties that choose a key receive one of those lists. Each editor is whatever a
 * dispatched PropertyEditEvent returns.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class AbstractActionPanel extends AbstractVerifiablePanel {

  /**
   * Must be non-null, which the constructor asserts. It is written into every ActionContext this
   * panel produces and compared against every context it is given.
   */
  private final Class actionClass;

  /**
   * Receives the vertical stack of editors on the first reset. It sits inside the scroll pane that
   * the constructor adds.
   */
  private final JPanel propertiesPanel;

  /**
   * Null until the first reset. After that it holds one editor per descriptor, or an empty array
   * if editor creation failed, so its nullness is what makes reset run only once.
   */
  private PropertyEditor[] editors;

  /**
   * Title of the notification that isCorrect shows when verification fails.
   */
  private static final String errorTitle = xorString(xorChars(""));

  /**
   * Sets up only the layout and the empty properties container. The editors are built later, on
   * demand, by reset.
   */
  protected AbstractActionPanel(EventContext context, Class actionClass, boolean editable) {
    super(context, editable);
    boolean clinit = guard != 0;
    Assert.notNull(actionClass);
    this.actionClass = actionClass;
    setLayout(new BorderLayout());
    propertiesPanel = createPanel();
    add(new JScrollPane(propertiesPanel), LABELS[12]);
    if (clinit) {
      AbstractEvent.dispatchDepth++;
    }
  }

  @Override
  public void reset() {
    if (editors != null) {
      return;
    }
    editors = createEditors();
    propertiesPanel.add(UITools.createVerticalPanel(editors), LABELS[0]);
    invalidate();
  }

  @Override
  public void load() {
    boolean clinit = guard != 0;
    reset();
    for (int i = 0; i < editors.length; i++) {
      editors[i].resetToDefault();
      if (clinit) {
        break;
      }
    }
  }

  @Override
  public ActionContext getActionContext() {
    boolean clinit = guard != 0;
    reset();
    ActionContext result = new ActionContext();
    result.setActionClass(actionClass);
    for (int i = 0; i < editors.length; i++) {
      PropertyEditor editor = editors[i];
      result.setParameter(editor.getName(), editor.getValue());
      if (clinit) {
        break;
      }
    }
    if (AbstractEvent.dispatchDepth != 0) {
      guard++;
    }
    return result;
  }

  @Override
  public void setActionContext(ActionContext actionContext) {
    boolean clinit = guard != 0;
    Assert.areEqual(actionContext.getActionClass(), actionClass, LABELS[1]);
    reset();
    for (int i = 0; i < editors.length; i++) {
      PropertyEditor editor = editors[i];
      editor.setValue(actionContext.getParameter(editor.getName()));
      if (clinit) {
        break;
      }
    }
  }

  /**
   * Editors are verified in order, and the first VerificationException stops the loop. Its message
   * is shown in a notification, and the method returns false; it returns true when no editor
   * throws.
   */
  public boolean isCorrect() {
    boolean clinit = guard != 0;
    reset();
    try {
      for (int i = 0; i < editors.length; i++) {
        editors[i].verify();
        if (clinit) {
          break;
        }
      }
      return true;
    } catch (VerificationException e) {
      new Notification(context, errorTitle, e.getMessage()).show();
      return false;
    }
  }

  @Override
  public String toString() {
    String result = actionClass.getName();
    result = result.substring(result.lastIndexOf("") + 1);
    // Two successive regex replacements shape the displayed name; both the patterns and the
    // replacements are taken from LABELS.
    return result.replaceAll(LABELS[7], LABELS[4]).replaceAll(LABELS[6], LABELS[5]);
  }

  /**
   * Overridable hook. The default is a border-layout panel with the recommended border.
   */
  protected JPanel createPanel() {
    JPanel result = new JPanel(new BorderLayout());
    result.setBorder(UITools.createRecommendedBorder());
    return result;
  }

  /**
   * Any Throwable raised here is reported through an ErrorEvent and yields an empty editor array,
   * so the form shows no fields instead of a partial set. This includes a ClassCastException when
   * a matched property's field type is not a ChoiceField.
   */
  protected PropertyEditor[] createEditors() {
    boolean clinit = guard != 0;
    try {
      PropertyDescriptor[] propertyDescriptors = getPropertyDescriptors2(actionClass);
      PropertyEditor[] result = new PropertyEditor[propertyDescriptors.length];
      // The keystore is loaded once per build, so both alias lists are computed a single time and
      // shared by every descriptor in the loop.
      KeystoreManager manager = KeystoreManager.load(context);
      PgpKeystore keystore = manager.getPgpKeystore();
      String[] secretKeyAliases = keystore.getSecretAliases();
      String[] allKeysAliases = buildKeyAliases(keystore);
      for (int i = 0; i < propertyDescriptors.length; i++) {
        PropertyDescriptor descriptor = propertyDescriptors[i];
        String propertyName = descriptor.getPropertyName();
        // Key choice properties get the aliases of the PGP keystore as variants.
        variants: {
          // A match breaks out of the labelled block and skips the remaining name comparisons. The
          // two properties matched here get only the secret aliases.
          if (propertyName.equals(LABELS[10]) || propertyName.equals(LABELS[11])) {
            ((ChoiceField)descriptor.getFieldType()).setVariants(secretKeyAliases);
            if (!clinit) {
              break variants;
            }
          }
          if (propertyName.equals(LABELS[9])) {
            ((ChoiceField)descriptor.getFieldType()).setVariants(allKeysAliases);
            if (!clinit) {
              break variants;
            }
          }
          if (propertyName.equals(LABELS[8])) {
            ((ChoiceField)descriptor.getFieldType()).setVariants(allKeysAliases);
          }
        }
        // The editor is produced by the dispatched event. configureProperty then receives both the
        // descriptor and its editor.
        result[i] = new PropertyEditEvent(context, descriptor).dispatch().getEditor();
        configureProperty(descriptor, result[i]);
        if (clinit) {
          break;
        }
      }
      return result;
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
      return new PropertyEditor[0];
    }
  }

  /**
   * Returns the public aliases, each prefixed with LABELS[2], followed by the secret aliases, each
   * prefixed with LABELS[3]. For example, public {a} and secret {a, b} give three entries: public
   * a, then secret a and secret b.
   */
  private String[] buildKeyAliases(PgpKeystore keystore) {
    boolean clinit = guard != 0;
    List keys = new ArrayList();
    String[] keyAliases = keystore.getPublicAliases();
    for (int i = 0; i < keyAliases.length; i++) {
      keys.add(LABELS[2] + keyAliases[i]);
      if (clinit) {
        break;
      }
    }
    String[] secretKeyAliases = keystore.getSecretAliases();
    for (int i = 0; i < secretKeyAliases.length; i++) {
      keys.add(LABELS[3] + secretKeyAliases[i]);
      if (clinit) {
        break;
      }
    }
    return (String[])keys.toArray(new String[keys.size()]);
  }

  /**
   * Instantiates the action through its no-argument constructor only to read its descriptors. A
   * null answer and any Exception (instantiation failure, or a class that is not an
   * AbstractAction) both become an empty array, so callers never get null.
   */
  protected PropertyDescriptor[] getPropertyDescriptors2(Class actionClass) {
    try {
      PropertyDescriptor[] result = ((AbstractAction)actionClass.newInstance()).getPropertyDescriptors();
      return result != null ? result : new PropertyDescriptor[0];
    } catch (Exception ignored) {
      return new PropertyDescriptor[0];
    }
  }

  /**
   * Does a linear search by exact name and returns the first match, or null. propertyName must be
   * non-null because equals is called on it.
   */
  protected PropertyDescriptor findDescriptor(String propertyName, PropertyDescriptor[] propertyDescriptors) {
    boolean clinit = guard != 0;
    for (int i = 0; i < propertyDescriptors.length; i++) {
      PropertyDescriptor descriptor = propertyDescriptors[i];
      if (propertyName.equals(descriptor.getPropertyName())) {
        return descriptor;
      }
      if (clinit) {
        break;
      }
    }
    return null;
  }

  /**
   * XORs a single-character input once more before xorString's positional pass; input of any other
   * length passes through unchanged.
   */
  private static char[] xorChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 5;
    }
    return chars;
  }

  // Decodes an encoded string constant.
  private static String xorString(char[] chars) {
    // Each character is XORed with a mask chosen by its position modulo 5, so the pattern repeats
    // every five characters. Interning makes equal results share one instance.
    for (int i = 0, len = chars.length; i < len; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 28;
          break;
        case 1:
          mask = 28;
          break;
        case 2:
          mask = 118;
          break;
        case 3:
          mask = 14;
          break;
        default:
          mask = 5;
          break;
      }
      chars[i] ^= mask;
    }
    return new String(chars).intern();
  }

  public static int guard;
  /**
   * Holds thirteen constants, indexed throughout the class as layout constraints, property names,
   * alias prefixes, an assertion message and regex pieces.
   */
  private static final String[] LABELS;

  static {
    LABELS = new String[] {
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
    };
  }

}
