package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for statistics events.
 */
public interface StatisticsListener extends EventHandler {

    /**
     * Handles a statistics event.
     *
     * @param evt the statistics event.
     */
    void onStatistics(StatisticsEvent evt);

}
