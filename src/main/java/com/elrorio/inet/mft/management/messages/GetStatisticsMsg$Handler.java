/*
 * Callback type that GetStatisticsMsg.accept casts its EventHandler to.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface GetStatisticsMsg$Handler extends EventHandler {
    public void handle(GetStatisticsMsg message);
}
