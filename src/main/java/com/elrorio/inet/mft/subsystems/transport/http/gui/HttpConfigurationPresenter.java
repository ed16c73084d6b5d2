/*
 * Mediates between an HTTP configuration view and the stored HttpConfiguration. The constructor
 * loads the default configuration and the available locales and picks the current configuration;
 * onStart then binds the view and fills it. Logo, language and upload form choices are handed to
 * three sub-presenters, which report back through the matching onCompleted/onCancelled methods.
 * The chosen logo bytes and forms are held in fields, while every other setting lives only in the
 * view until getConfiguration reads it back. applyChanges keeps that snapshot as the current
 * configuration and discardChanges refills the view from it, so onStart must run before any method
 * that touches view.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.client.gui.DescriptorFactory;
import com.elrorio.inet.mft.management.client.ClientSettingsRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.gui.FormsPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.Filter;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.filechooser.FileSelector;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeSet;

public class HttpConfigurationPresenter implements HttpConfigurationView.Listener, FileSelector.Listener, LocalePresenter.Listener, FormsPresenter.Listener {

    private final FileSelector logoFileSelector;
    private final LocalePresenter localePresenter;
    private final FormsPresenter formsPresenter;
    private final HttpConfiguration defaultConfiguration;
    private final Locale[] locales;

    private HttpConfigurationView view;
    private HttpConfiguration configuration;
    private byte[] logo;
    private Form[] uploadForms;

    /**
     * A null sub-presenter fails the Assert at once, and anything thrown while loading descriptors
     * or client settings is rethrown wrapped in a checked Exception.
     */
    public HttpConfigurationPresenter(FileSelector logoFileSelector, LocalePresenter localePresenter, FormsPresenter formsPresenter, EventContext eventContext, Configuration[] configurations) throws Exception {
        int i = HttpConfigurationPanel.counter;
        Assert.notNull(logoFileSelector);
        this.logoFileSelector = logoFileSelector;

        Assert.notNull(localePresenter);
        this.localePresenter = localePresenter;

        Assert.notNull(formsPresenter);
        this.formsPresenter = formsPresenter;

        try {
            defaultConfiguration = (HttpConfiguration) new DescriptorFactory(eventContext).load().findConfiguration(HttpConfiguration.class);
            // Must come after defaultConfiguration is assigned, because findConfiguration falls
            // back to that field and would otherwise return null.
            configuration = findConfiguration(configurations);
            locales = new ClientSettingsRequest(eventContext).fire().getAvailableLocales();

        } catch (Throwable t) {
            throw new Exception(t);
        }
        if (AbstractEvent.flag != 0) {
            i++;
            HttpConfigurationPanel.counter = i;
        }
    }

    public void onStart(HttpConfigurationView view) {
        this.view = view;
        initView();
    }

    public void onChangeLogo(HttpConfigurationView view) {
        logoFileSelector.selectFile(this);
    }

    public void onAddLanguage(HttpConfigurationView view) {
        // Offers only locales whose language code is not already a tag in the view's list; the
        // choice comes back through onCompleted(LocalePresenter, Locale).
        localePresenter.selectLocale(getFreeLocales(view.getLanguages()), this);
    }

    public void onResetLanguages(HttpConfigurationView view) {
        // Restores the languages of the default configuration loaded at construction, not those of
        // the applied configuration.
        view.setLanguages(defaultConfiguration.getLanguages());
    }

    public void onShowForms() {
        // An edited forms array comes back through onCompleted(FormsPresenter, Form[]) and stays
        // in this presenter until applyChanges or discardChanges.
        formsPresenter.showForms(uploadForms, this);
    }

    /**
     * Builds a new snapshot from the current view values plus the logo and uploadForms fields, so
     * unapplied logo and form choices are included; configuration itself is left unchanged.
     */
    public HttpConfiguration getConfiguration() {
        return new HttpConfiguration(view.getLanguages(), new ByteArrayShell(logo), view.getAutoLogoutTimeout(), view.getConnectionTimeout(), view.getRedirectionUrl(), view.getShowButtonsShortcuts(), view.getShowTransferType(), view.getShowLoginInfo(), view.getShowAccountLink(), view.getShowSearch(), view.getDocumentViewerEnabled(), view.getUseFlashUploadComponent(), uploadForms);
    }

    public void discardChanges() {
        // Reverts the view, logo and forms to the last applied configuration.
        initView();
    }

    public void applyChanges() {
        configuration = getConfiguration();
    }

    /**
     * logo is updated only after the file has been read and shown, so a failed read keeps the
     * previous logo and reports the error to the view instead.
     */
    public void onCompleted(FileSelector selector, File selectedFile) {
        try {
            byte[] logoBytes = loadData(selectedFile);
            view.setLogo(logoBytes);
            logo = logoBytes;

        } catch (Exception e) {
            view.showLoadLogoError(e);
        }
    }

    public void onCancelled(FileSelector selector) {
    }

    public void onCompleted(LocalePresenter localePresenter, Locale selectedLocale) {
        // The new language is built with the applied configuration's first language as its
        // prototype, so that configuration needs at least one language or index 0 throws. For
        // example, selecting fr_FR yields the tag "fr" with the locale's display name.
        TaggedProperties prototype = configuration.getLanguages()[0];
        TaggedProperties language = new TaggedProperties(selectedLocale.getLanguage(), selectedLocale.getDisplayName(), prototype);

        view.addLanguage(language);
    }

    public void onCancelled(LocalePresenter localePresenter) {
    }

    /**
     * Searches the given configurations with an Instance filter for HttpConfiguration and uses the
     * default configuration when Algorithms.find returns null.
     */
    private HttpConfiguration findConfiguration(Configuration[] configurations)
            throws Throwable {
        HttpConfiguration result = (HttpConfiguration) Algorithms.find(configurations, new Instance(HttpConfiguration.class));
        if (result == null) {
            result = defaultConfiguration;
        }
        return result;
    }

    /**
     * Resets the logo and forms working copies before filling the view, so both onStart and
     * discardChanges drop unapplied edits.
     */
    private void initView() {
        logo = configuration.getLogoBytes();
        uploadForms = configuration.getUploadForms();

        view.setLanguages(configuration.getLanguages());

        view.setLogo(configuration.getLogoBytes());
        view.setAutologoutTimeout(configuration.getAutoLogoutTimeout());
        view.setRedirectionUrl(configuration.getRedirectionUrl());
        view.setConnectionTimeout(configuration.getConnectionTimeout());
        view.setShowButtonsShortcuts(configuration.getShowButtonsShortcuts());
        view.setShowTransferType(configuration.getShowTransferType());
        view.setShowLoginInfo(configuration.getShowLoginInfo());
        view.setShowAccountLink(configuration.getShowAccountLink());
        view.setShowSearch(configuration.getShowSearch());
        view.setDocumentViewerEnabled(configuration.getDocumentViewerEnabled());
        view.setUseFlashUploadComponent(configuration.getUseFlashUploadComponent());
    }

    /**
     * Reads the whole file into memory. The input stream is closed in finally even when copying
     * fails, and the IOException reaches onCompleted.
     */
    private byte[] loadData(File file)
            throws IOException {
        FileInputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOTools.copy(in, out);
            return out.toByteArray();
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Keeps the available locales that pass NameNotExists and sorts them in a TreeSet by display
     * name. Locales that share a display name collapse into one entry. For example, with the used
     * tags "en" and "de", en_US and de_DE are dropped.
     */
    private Locale[] getFreeLocales(TaggedProperties[] usedLocales) {
        Collection<Locale> free = new TreeSet<Locale>(new LanguageComparator());

        free.addAll(Algorithms.copyIf(locales, new NameNotExists(usedLocales)));

        Locale[] result = new Locale[free.size()];
        return free.toArray(result);
    }

    public void onCompleted(FormsPresenter formsPresenter, Form[] uploadForms) {
        this.uploadForms = uploadForms;
    }

    public void onCancelled(FormsPresenter formsPresenter) {
    }

    /**
     * Orders locales by Locale.getDisplayName(), so the order follows the JVM's default display
     * locale.
     */
    private static final class LanguageComparator implements Comparator<Locale> {

        public int compare(Locale locale1, Locale locale2) {
            return locale1.getDisplayName().compareTo(locale2.getDisplayName());
        }

    }

    private static final class NameNotExists implements Filter<Locale> {

        private final TaggedProperties[] used;

        private NameNotExists(TaggedProperties[] used) {
            this.used = used;
        }

        /**
         * Accepts a locale only when its language code matches no used tag, and the loop stops at
         * the first match. For example, fr_CA has the language "fr" and is rejected if any used
         * tag equals "fr".
         */
        public boolean accept(Locale locale) {
            boolean result = true;
            for (int i = 0, length = used.length; result && i < length; i++) {
                result &= !locale.getLanguage().equals(used[i].getTag());
            }
            return result;
        }
    }

}
