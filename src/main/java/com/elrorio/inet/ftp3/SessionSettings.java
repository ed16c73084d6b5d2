/*
 * Read-only view of session settings: an argument string, locales, a numeric limit and two boolean
 * flags.
 */
package com.elrorio.inet.ftp3;

import java.util.Locale;

public interface SessionSettings
{

    public abstract String getArgument();

    public abstract Locale[] getLocales();

    public abstract long getLimit();

    public abstract boolean isEnabled();

    public abstract boolean isAllowed();
}
