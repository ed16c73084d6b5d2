/*
 * Starts an indexing run and reports how it ended through the Listener's completed, cancelled or
 * error callbacks, each given the starter.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

public interface IndexingStarter {

    void startIndexing(Listener listener);

    interface Listener {

        void onCompleted(IndexingStarter starter);

        void onCancelled(IndexingStarter starter);

        void onError(IndexingStarter starter, Exception ex);
    }
}
