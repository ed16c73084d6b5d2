package com.elrorio.inet.mft.management.client;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * The client's appearance: its theme and its locale.
 */
public final class ClientSettings {

    private final ThemeInfo theme;
    private final Locale locale;

    public ClientSettings(ThemeInfo theme, Locale locale) {
        Assert.notNull(theme);
        Assert.notNull(locale);
        this.theme = theme;
        this.locale = locale;
    }

    public ThemeInfo getTheme() {
        return theme;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ClientSettings)) {
            return false;
        }
        ClientSettings that = (ClientSettings) o;
        return theme.getClassName().equals(that.theme.getClassName()) && locale.equals(that.locale);
    }

    @Override
    public int hashCode() {
        return theme.getClassName().hashCode() * 31 + locale.hashCode();
    }
}
