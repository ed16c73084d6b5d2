/*
 * Presenter that holds a DocumentViewerConfiguration and mirrors it into a DocumentViewerView.
 * onStart must come first, because view stays null until then and every other method reads or
 * writes through it. initView copies the held configuration into the view's fields.
 * getConfiguration builds a fresh configuration from the view's current field values. applyChanges
 * keeps that snapshot as the new current value, and discardChanges writes the last applied values
 * back over any edits.
 */
package com.elrorio.inet.mft.subsystems.docviewer.gui;

import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.event.AbstractEvent;

public class DocumentViewerPresenter implements DocumentViewerView$Listener {
    private DocumentViewerConfiguration configuration;
    private DocumentViewerView view;
    public static int counter;

    public DocumentViewerPresenter(DocumentViewerConfiguration configuration) {
        // A null argument is replaced by a default with empty host, customer id and license key
        // and port 18580.
        this.configuration = ((configuration != null) ? configuration : new DocumentViewerConfiguration("", 18580, "", ""));
    }

    public void onStart(DocumentViewerView view) {
        this.view = view;
        initView();
    }

    public void applyChanges() {
        // Reads the view fields at the moment of the call; edits made afterwards are not kept
        // until the next apply.
        this.configuration = getConfiguration();
    }

    public void discardChanges() {
        initView();
    }

    public DocumentViewerConfiguration getConfiguration() {
        // Each call builds a new object from the view's current text, so nothing is cached between
        // calls.
        DocumentViewerConfiguration configuration = new DocumentViewerConfiguration(this.view.getHost(), this.view.getPort(), this.view.getCustomerId(), this.view.getLicenseKey());
        if (AbstractEvent.counter != 0) {
            counter++;
        }
        return configuration;
    }

    public boolean isCorrect() {
        // Always true, so verification never rejects any field contents, including an empty host.
        return true;
    }

    private void initView() {
        this.view.setHost(this.configuration.getHost());
        this.view.setPort(this.configuration.getPort());
        this.view.setCustomerID(this.configuration.getCustomerId());
        this.view.setLicenseKey(this.configuration.getLicenseKey());
    }
}
