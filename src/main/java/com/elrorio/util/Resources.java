package com.elrorio.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads localized texts from a resource bundle.
 */
public class Resources {

    private final String bundleName;
    private ResourceBundle bundle;

    /**
     * Creates resources reading the bundle of the given base name in the default locale.
     *
     * @param bundleName the base name of the resource bundle
     */
    public Resources(String bundleName) {
        Assert.notNull(bundleName);
        this.bundleName = bundleName;
        bundle = ResourceBundle.getBundle(bundleName);
    }

    /**
     * Switches to the bundle of the given locale.
     *
     * @param locale the locale
     */
    public void setLocale(Locale locale) {
        bundle = ResourceBundle.getBundle(bundleName, locale);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    /**
     * Returns the text of the key with its {0}, {1}, ... placeholders filled in.
     *
     * @param key  the key
     * @param args the values of the placeholders
     * @return the formatted text
     */
    public String getString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }

    /**
     * @return the first character of the text of the key (for mnemonics)
     */
    public char getChar(String key) {
        return getString(key).charAt(0);
    }

    /**
     * @return the comma-separated items of the text of the key
     */
    public String[] getStringArray(String key) {
        String[] items = getString(key).split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    /**
     * Escapes the text for use inside HTML.
     *
     * @param text the text
     * @return the text with its markup characters escaped
     */
    public String prepareHTML(String text) {
        StringBuilder html = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': html.append("&amp;"); break;
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '"': html.append("&quot;"); break;
                default: html.append(c);
            }
        }
        return html.toString();
    }

}
