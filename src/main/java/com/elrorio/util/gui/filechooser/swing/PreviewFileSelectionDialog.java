/*
 * FileSelectionView built on JFileChooser with a preview accessory. init limits the chooser to
 * files, removes the accept-all filter, installs the preview as the accessory and subscribes to
 * the chooser's property changes. propertyChange passes the new value of the single property named
 * by chooserPropertyName to preview.setFile. show runs the chooser's modal dialog and reports
 * onSelect with the selected file, or onCancel, before it returns.
 */
package com.elrorio.util.gui.filechooser.swing;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.filechooser.FileSelectionView;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * A customized file selection modal dialog based on JFileChooser.  Provides a generic preview panel.
 *
 * @see FileSelectionView
 */
public class PreviewFileSelectionDialog implements FileSelectionView, PropertyChangeListener
{
    // view components
    protected final Component        parent;
    protected final JFileChooser     chooser;
    // preview panel
    private final Preview preview;
    public static boolean toggle;
    /**
     * Built at class load by xorChars and xorToString; it is the property name that propertyChange
     * filters on.
     */
    private static final String chooserPropertyName = xorToString(xorChars(""));


    public PreviewFileSelectionDialog(Component parent)
    {
        this(parent, new PreviewFileSelectionDialog$ImagePanel());
    }


    public PreviewFileSelectionDialog(Component parent, Preview preview)
    {
        boolean toggle = PreviewFileSelectionDialog.toggle;
        this.parent = parent;
        this.chooser = new JFileChooser();
        Assert.notNull(preview);
        this.preview = preview;
        // init runs from this constructor, so an override of it runs before a subclass's own
        // fields are set.
        init();
        if (AbstractEvent.counter != 0)
        {
            PreviewFileSelectionDialog.toggle = !toggle;
        }
    }


    public void show(FileSelectionView.Listener listener)
    {
        // Any result other than approval, that is cancel or error, is reported as onCancel.
        if (chooser.showDialog(parent, null) != JFileChooser.APPROVE_OPTION)
        {
            listener.onCancel(this);
            return;
        }

        listener.onSelect(this, chooser.getSelectedFile());
    }


    /**
     * The chooser's dialog is already closed when showDialog returns, so there is nothing to hide.
     */
    public void hide()
    {
    }


    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop = evt.getPropertyName();
        if (!chooserPropertyName.equals(prop))
        {
            return;
        }

        // A null value leaves the preview showing the previous file.
        if (evt.getNewValue() == null)
        {
            return;
        }

        String filename = evt.getNewValue().toString();
        preview.setFile(filename);
    }


    protected void init()
    {
        boolean toggle = PreviewFileSelectionDialog.toggle;
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setAccessory(preview.asJComponent());
        // The chooser sends every property change here, and propertyChange picks out the one it
        // needs.
        chooser.addPropertyChangeListener(this);
        if (toggle)
        {
            int eventCounter = AbstractEvent.counter;
            eventCounter++;
            AbstractEvent.counter = eventCounter;
        }
    }


    /**
     * The preview component of the dialog: shows the file the chooser points at.
     */
    public interface Preview
    {
        /**
         * The returned component becomes the chooser's accessory.
         */
        JComponent asJComponent();

        /**
         * Receives the string form of the watched property's new value each time it changes to a
         * non-null value.
         */
        void setFile(String filename);
    }


    // decodes the class's string constant
    private static char[] xorChars(String string) {
        // A one-character string has its char XORed with 'i'; other strings become a plain char
        // array.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            char c = chars[0];
            c ^= 'i';
            chars[0] = c;
        }
        return chars;
    }

    private static String xorToString(char[] originalChars) {
        char[] chars = originalChars;
        // Each char is XORed with a key picked by its index modulo 5, cycling 14, 79, 34, 22, 105.
        for (int i = 0, xorLen = chars.length; i < xorLen; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0: c ^= 14; break;
                case 1: c ^= 79; break;
                case 2: c ^= 34; break;
                case 3: c ^= 22; break;
                default: c ^= 105;
                    break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
