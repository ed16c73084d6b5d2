/*
 * Contract between the settings form and its presenter. It has getters and setters for each
 * setting, an error display, and a Listener that the form calls on init, on read-back and when
 * indexing is requested. The shown panel uses a null indexing period to mean periodic indexing is
 * off.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;

public interface SearchingServiceConfigurationView {

    Long getIndexingPeriod();

    void setIndexingPeriod(Long indexingPeriod);

    boolean isUpdateFileIndexUponUpload();

    void setUpdateFileIndexUponUpload(boolean updateFileIndexUponUpload);

    boolean isUpdateFileIndexUponRename();

    void setUpdateFileIndexUponRename(boolean updateFileIndexUponRename);

    boolean isUpdateAccountIndexUponUpdating();

    void setUpdateAccountIndexUponUpdating(boolean updateAccountIndexUponUpdating);

    boolean isUpdateGroupIndexUponUpdating();

    void setUpdateGroupIndexUponUpdating(boolean updateGroupIndexUponUpdating);

    void showErrorStartingIndexing(Exception ex);

    interface Listener {

        /**
         * Called once from the panel constructor, after its widgets exist. It is given the
         * configuration to display.
         */
        void onInit(SearchingServiceConfigurationView view, SearchingServiceConfiguration configuration);

        /**
         * Returns a new configuration object built from the view's current state.
         */
        SearchingServiceConfiguration getConfiguration(SearchingServiceConfigurationView view);

        void onStartIndexing(SearchingServiceConfigurationView view);
    }
}
