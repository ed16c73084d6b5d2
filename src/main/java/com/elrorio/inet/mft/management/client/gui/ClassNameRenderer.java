/*
 * Renders Class and Class[] values as short name text in Swing lists and tables. It first lets a
 * stock default renderer prepare the component, then clears its icon and replaces its text. Each
 * name goes through baseName and then two regex replacements built from the constructor's package
 * prefix. The names of a Class[] are joined with a static separator. Any other value keeps
 * whatever the default renderer produced.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassNameRenderer implements ListCellRenderer, TableCellRenderer {

    /**
     * Placed between the names of a Class[] in simplifyNames and assigned once in the static
     * block.
     */
    private static final String separator;

    private final DefaultListCellRenderer listRenderer;
    private final DefaultTableCellRenderer tableRenderer;
    private final String prefixRegex;
    private final String suffixRegex;

    /**
     * Fixed strings used by index. Index 0 is appended per array level in baseName, 1 and 3 wrap
     * the package prefix in prefixRegex, and 2 is the suffix pattern. Indexes 5 and 4 replace
     * prefix and suffix matches.
     */
    private static final String[] decodedStrings = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };

    public ClassNameRenderer() {
        this("");
    }

    /**
     * The package prefix is concatenated into the pattern as given, so regex metacharacters in it,
     * such as dots, act as regex syntax when replaceAll runs.
     */
    public ClassNameRenderer(String packagePrefix) {
        super();
        Assert.notNull(packagePrefix);
        prefixRegex = decodedStrings[1] + packagePrefix + decodedStrings[3];
        suffixRegex = decodedStrings[2];
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    /**
     * The default renderer runs first so selection colours, font and focus border are set. Icon
     * and text are then overwritten on the same component it returned.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component result = listRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;
            listRenderer.setIcon(null);
            listRenderer.setText(simplifyNames(classes));
        }

        if (value instanceof Class) {
            Class clazz = (Class) value;
            listRenderer.setIcon(null);
            listRenderer.setText(simplifyName(clazz));
        }

        return result;
    }

    /**
     * Delegates to the default table renderer first for colours and borders, then rewrites icon
     * and text on the component it returned.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component result = tableRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Class) {
            Class clazz = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(simplifyName(clazz));
        }

        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(simplifyNames(classes));
        }

        if (value instanceof Class) {
            Class clazz = (Class) value;
            tableRenderer.setIcon(null);
            tableRenderer.setText(simplifyName(clazz));
        }

        return result;
    }

    /**
     * The prefix replacement runs before the suffix one, so the suffix pattern sees text with the
     * prefix already replaced. replaceAll replaces every match, not only the first.
     */
    private String simplifyName(Class clazz) {
        return baseName(clazz).replaceAll(prefixRegex, decodedStrings[5]).replaceAll(suffixRegex, decodedStrings[4]);
    }

    /**
     * For {A, B, C} this yields A, separator, B, separator, C. A separator is added only while i
     * is below length - 1, so none trails the last name, and an empty array gives an empty string.
     */
    private String simplifyNames(Class[] classes) {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < classes.length; ++i) {
            buffer.append(simplifyName(classes[i]));
            if (i < classes.length - 1)
                buffer.append(separator);
        }

        return buffer.toString();
    }

    /**
     * Recurses through component types, so an int[][] gets the array marker appended twice, once
     * per level, after the element's base name.
     */
    private String baseName(Class clazz) {
        if (clazz.isArray())
            return baseName(clazz.getComponentType()) + decodedStrings[0];
        String name = clazz.getName();
        return name.substring(name.lastIndexOf("") + 1);
    }

    /**
     * Flips the single char of a one-character string with a fixed value. Strings of any other
     * length come back unchanged as a char array.
     */
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 82;
        }
        return cs;
    }

    static {
        separator = fromXorChars(toXorChars(""));
    }

    /**
     * XORs each char in place with one of five fixed values chosen by position modulo 5, then
     * interns the resulting string.
     */
    private static String fromXorChars(char[] cs) {
        for (int i = 0, cs1Length = cs.length; i < cs1Length; i++)
            cs[i] ^= (char) (i % 5 == 0 ? 85 : i % 5 == 1 ? 103 : i % 5 == 2 ? 85 : i % 5 == 3 ? 111 : 82);
        return new String(cs).intern();
    }
}
