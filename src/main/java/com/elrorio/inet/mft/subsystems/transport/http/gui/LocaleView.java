package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

public interface LocaleView {

    void show(Listener listener);

    void hide();

    Locale getLocale();

    void setLocale(Locale locale);

    void setLocales(Locale[] locales);

    public static interface Listener {

        void onSubmit(LocaleView view);

        void onCancel(LocaleView view);
    }
}
