/*
 * Defines the contract between the HTTP configuration presenter and its view: a getter and setter
 * for each setting, language list operations and feedback for logo loading. The nested Listener
 * receives user actions; onStart hands over the view instance that the presenter keeps. The owner
 * of the view uses getConfiguration, applyChanges and discardChanges to read, commit or revert
 * edits.
 */
package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.TaggedProperties;

public interface HttpConfigurationView {

    public TaggedProperties[] getLanguages();

    public void setLanguages(TaggedProperties[] languages);

    /**
     * Appends one entry, whereas setLanguages replaces the whole list.
     */
    public void addLanguage(TaggedProperties language);

    public void setLogo(byte[] logo);

    /**
     * Called when the selected logo file cannot be read; the previous logo stays in effect.
     */
    public void showLoadLogoError(Exception e);

    public AutoLogoutTimeout getAutoLogoutTimeout();

    public void setAutologoutTimeout(AutoLogoutTimeout autologoutTimeout);

    public boolean getShowButtonsShortcuts();

    public void setShowButtonsShortcuts(boolean showShortcuts);

    public String getRedirectionUrl();

    public void setRedirectionUrl(String url);

    public boolean getShowLoginInfo();

    public void setShowLoginInfo(boolean show);

    public boolean getShowAccountLink();

    public void setShowAccountLink(boolean show);

    public long getConnectionTimeout();

    public void setConnectionTimeout(long connectionTimeout);

    public boolean getShowTransferType();

    public void setShowTransferType(boolean showTransferType);

    public boolean getDocumentViewerEnabled();

    public void setDocumentViewerEnabled(boolean showDocumentViewer);

    public boolean getUseFlashUploadComponent();

    public void setUseFlashUploadComponent(boolean useFlashComponentInsteadOfApplet);

    public boolean getShowSearch();

    public void setShowSearch(boolean showSearch);

    public static interface Listener {

        /**
         * The presenter stores the view and fills it here, so this must precede every other
         * listener call.
         */
        public void onStart(HttpConfigurationView view);

        public void onChangeLogo(HttpConfigurationView view);

        public void onAddLanguage(HttpConfigurationView view);

        public void onResetLanguages(HttpConfigurationView view);

        public void onShowForms();

        /**
         * Returns a fresh snapshot of the current edits without committing them.
         */
        public HttpConfiguration getConfiguration();

        public void applyChanges();

        public void discardChanges();

    }
}
