/*
 * Connects the settings view with the indexing starter. onInit copies each field of a
 * SearchingServiceConfiguration into the view, and getConfiguration builds a new configuration
 * from the view's current values. onStartIndexing asks the starter to run, registering this
 * presenter as the listener for the outcome callbacks.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

public class VisualSearchingServiceConfigurationPresenter implements SearchingServiceConfigurationView.Listener, IndexingStarter.Listener {

    private final IndexingStarter indexingStarter;

    public VisualSearchingServiceConfigurationPresenter(IndexingStarter indexingStarter) {

        // The starter is required, because onStartIndexing calls it without a check.
        Assert.notNull(indexingStarter);

        this.indexingStarter = indexingStarter;
    }

    /**
     * configuration is dereferenced without a check. A null indexing period unticks the period box
     * and shows 1 in the spinner.
     */
    public void onInit(SearchingServiceConfigurationView view, SearchingServiceConfiguration configuration) {

        view.setIndexingPeriod(configuration.getIndexingPeriod());
        view.setUpdateFileIndexUponUpload(configuration.isUpdateFileIndexUponUpload());
        view.setUpdateFileIndexUponRename(configuration.isUpdateFileIndexUponRename());
        view.setUpdateAccountIndexUponUpdating(configuration.isUpdateAccountIndexUponUpdating());
        view.setUpdateGroupIndexUponUpdating(configuration.isUpdateGroupIndexUponUpdating());
    }

    public SearchingServiceConfiguration getConfiguration(SearchingServiceConfigurationView view) {

        // Arguments are passed positionally: period, upload, rename, account, group. Reordering
        // them here silently swaps settings.
        return new SearchingServiceConfiguration(
                view.getIndexingPeriod(),
                view.isUpdateFileIndexUponUpload(),
                view.isUpdateFileIndexUponRename(),
                view.isUpdateAccountIndexUponUpdating(),
                view.isUpdateGroupIndexUponUpdating());
    }

    /**
     * The view argument is not used. This presenter is passed as the listener, so the outcome
     * callbacks return here.
     */
    public void onStartIndexing(SearchingServiceConfigurationView view) {

        indexingStarter.startIndexing(this);
    }

    public void onCompleted(IndexingStarter starter) {

    }

    public void onCancelled(IndexingStarter starter) {

    }

    public void onError(IndexingStarter starter, Exception ex) {

    }
}
