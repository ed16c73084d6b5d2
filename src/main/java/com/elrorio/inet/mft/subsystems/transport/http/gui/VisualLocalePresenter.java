package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;

import java.util.Locale;

/**
 * Lets the user pick one of the given locales in a LocaleView.
 */
public class VisualLocalePresenter implements LocalePresenter, LocaleView.Listener {

    private final LocaleView view;
    private LocalePresenter.Listener listener;

    public VisualLocalePresenter(LocaleView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public void selectLocale(Locale[] locales, LocalePresenter.Listener listener) {
        Assert.notNull(locales);
        Assert.notNull(listener);
        this.listener = listener;
        view.setLocales(locales);
        view.show(this);
    }

    public void onSubmit(LocaleView view) {
        view.hide();
        listener.onCompleted(this, view.getLocale());
    }

    public void onCancel(LocaleView view) {
        view.hide();
        listener.onCancelled(this);
    }
}
