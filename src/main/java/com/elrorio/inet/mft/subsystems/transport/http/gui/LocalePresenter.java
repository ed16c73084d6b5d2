package com.elrorio.inet.mft.subsystems.transport.http.gui;

import java.util.Locale;

public interface LocalePresenter {

    void selectLocale(Locale[] locales, Listener listener);

    public static interface Listener {

        void onCompleted(LocalePresenter presenter, Locale selectedLocale);

        void onCancelled(LocalePresenter presenter);
    }
}
