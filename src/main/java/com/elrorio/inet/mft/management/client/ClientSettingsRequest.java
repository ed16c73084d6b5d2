package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.util.Locale;

/**
 * Asks the application for what the client offers: report metrics, themes, the client's own locales,
 * the locales the server's web pages may use, trigger event classes and workflow action classes.
 */
public class ClientSettingsRequest extends AbstractEvent {

    private Metrics[] metrics;
    private ThemeInfo[] themes;
    private Locale[] supportedLocales;
    private Locale[] availableLocales;
    private Class[] eventClasses;
    private Class[] actionClasses;

    public ClientSettingsRequest(EventContext context) {
        super(context);
    }

    public void setSettings(Metrics[] metrics, ThemeInfo[] themes, Locale[] supportedLocales, Locale[] availableLocales,
                            Class[] eventClasses, Class[] actionClasses) {
        this.metrics = metrics;
        this.themes = themes;
        this.supportedLocales = supportedLocales;
        this.availableLocales = availableLocales;
        this.eventClasses = eventClasses;
        this.actionClasses = actionClasses;
        setHandled();
    }

    public ClientSettingsRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public Metrics[] getMetrics() {
        return metrics;
    }

    public ThemeInfo[] getThemes() {
        return themes;
    }

    public Locale[] getSupportedLocales() {
        return supportedLocales;
    }

    public Locale[] getAvailableLocales() {
        return availableLocales;
    }

    public Class[] getEventClasses() {
        return eventClasses;
    }

    public Class[] getActionClasses() {
        return actionClasses;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ClientSettingsRequestHandler) handler).handle(this);
    }
}
