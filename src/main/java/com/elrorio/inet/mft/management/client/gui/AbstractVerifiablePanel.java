/*
 * Abstract base for context panels that implement Verifiable and carry an editable flag fixed at
 * construction. Subclasses supply the action-context accessors, reset and load, and may call
 * configureProperty while setting up property editors to lock one named property when the panel is
 * read-only.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class AbstractVerifiablePanel extends ContextPanel implements Verifiable {
    protected final boolean editable;
    private static final String[] decodedStrings = {xorString(xorChars("")), xorString(xorChars(""))};

    protected AbstractVerifiablePanel(EventContext context, boolean editable) {
        super(context);
        this.editable=editable;
    }

    public abstract ActionContext getActionContext();
    public abstract void setActionContext(ActionContext context);
    public abstract void reset();
    public abstract void load();

    /**
     * Acts only when the panel is not editable and the property name equals decodedStrings[1]. In
     * that case the editor gets decodedStrings[0] as its value and is disabled. Any other
     * property, or any property on an editable panel, leaves the editor untouched.
     */
    protected void configureProperty(PropertyDescriptor property, PropertyEditor editor) {
        if ((decodedStrings[1]).equals(property.getPropertyName()) && !editable) {
            editor.setValue(decodedStrings[0]);
            editor.setEnabled(false);
        }
    }
    // decoding of the obfuscated string constants
    private static char[] xorChars(String str) { char[] ch = str.toCharArray(); if (ch.length == 1) { ch[0] = (char) (ch[0] ^ 0x37); } return ch; }
    private static String xorString(char[] ch) { char[] key = {53, 114, 77, 116, 55}; for (int i = 0, il = ch.length; i < il; i++) { ch[i] = (char) (ch[i] ^ key[i % key.length]); } return new String(ch).intern(); }

}
