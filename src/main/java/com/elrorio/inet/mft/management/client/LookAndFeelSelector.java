package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Keeps the client's appearance settings in a properties file: the theme's class name and the locale's tag.
 * Without a file, or for a theme that is not offered, the first theme and English are used.
 */
public class LookAndFeelSelector {

    private static final String THEME_KEY = "theme";
    private static final String LOCALE_KEY = "locale";

    private final File file;
    private final ThemeInfo[] themes;

    public LookAndFeelSelector(String fileName, ThemeInfo[] themes) {
        Assert.notNull(fileName);
        Assert.notNull(themes);
        this.file = new File(fileName);
        this.themes = themes;
    }

    public ClientSettings getSettings() throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        ThemeInfo theme = themes[0];
        String className = properties.getProperty(THEME_KEY);
        for (int i = 0; i < themes.length; i++) {
            if (themes[i].getClassName().equals(className)) {
                theme = themes[i];
            }
        }
        String tag = properties.getProperty(LOCALE_KEY);
        Locale locale = tag == null ? Locale.ENGLISH : Locale.forLanguageTag(tag);
        return new ClientSettings(theme, locale);
    }

    public void saveSettings(ClientSettings settings) throws IOException {
        Properties properties = new Properties();
        properties.setProperty(THEME_KEY, settings.getTheme().getClassName());
        properties.setProperty(LOCALE_KEY, settings.getLocale().toLanguageTag());
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }
}
