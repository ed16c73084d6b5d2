/*
 * List cell renderer that shows Locale values by their language name and leaves every other value
 * to the default rendering.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocaleListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Locale) {
            Locale locale = (Locale) value;
            // The superclass has already applied colours and text; for a Locale the icon is
            // cleared and the text becomes the language name in the default locale, e.g. French
            // for Locale.FRANCE under English.
            setIcon(null);
            setText(locale.getDisplayLanguage());
        }

        return component;
    }

}
