package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.reflection.PropertyDescriptor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor of one property of a workflow action: a title over the editing components, in a grid bag.
 * The panel's name is the property's name.
 */
public abstract class PropertyEditor extends JPanel {
    public static int flag;
    public static int state;
    public static int flowState;

    protected final EventContext eventContext;
    protected final PropertyDescriptor descriptor;
    protected final String label;
    protected final JLabel titleLabel;
    protected int rowIndex;

    protected PropertyEditor(EventContext eventContext, PropertyDescriptor descriptor) {
        super(new GridBagLayout());
        Assert.notNull(eventContext);
        Assert.notNull(descriptor);
        this.eventContext = eventContext;
        this.descriptor = descriptor;
        this.label = new StringResource(eventContext, descriptor.getPropertyName()).toString();
        this.titleLabel = descriptor.isRequired() ? new MarkedLabel(label) : new JLabel(label);
        setName(descriptor.getPropertyName());
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    public abstract void resetToDefault();

    public void verify() throws VerificationException {
        if (descriptor.isRequired() && !StringTools.isValidString(getValue())) {
            throw new VerificationException(this, label);
        }
    }

    protected void addLabel(String text) {
        titleLabel.setText(text);
        add(titleLabel, new GBC().setGridX(0).setGridY(0).setAnchor(GridBagConstraints.WEST));
        rowIndex++;
    }
}
