package com.elrorio.inet.mft.management.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.elrorio.util.gui.tools.ThemeInfo;

import java.io.File;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client's appearance settings (MainWindow's theme change): saved to the settings file and read back.
 */
public class LookAndFeelSelectorTest {

    private static final ThemeInfo[] THEMES = {
        new ThemeInfo("first", "example.FirstTheme"),
        new ThemeInfo("second", "example.SecondTheme")
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedThemeAndLocaleAreReadBack() throws Exception {
        String fileName = new File(folder.getRoot(), "client.properties").getPath();
        new LookAndFeelSelector(fileName, THEMES).saveSettings(new ClientSettings(THEMES[1], Locale.GERMANY));

        ClientSettings settings = new LookAndFeelSelector(fileName, THEMES).getSettings();

        assertSame(THEMES[1], settings.getTheme());
        assertEquals(Locale.GERMANY, settings.getLocale());
    }

    @Test
    public void withoutFileFirstThemeAndEnglishAreUsed() throws Exception {
        String fileName = new File(folder.getRoot(), "missing.properties").getPath();

        ClientSettings settings = new LookAndFeelSelector(fileName, THEMES).getSettings();

        assertSame(THEMES[0], settings.getTheme());
        assertEquals(Locale.ENGLISH, settings.getLocale());
    }
}
