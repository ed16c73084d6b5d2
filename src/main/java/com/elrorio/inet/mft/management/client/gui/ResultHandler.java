/*
 * Declares a handler interface with one callback that receives a ResultEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler extends EventHandler {
    void handle(ResultEvent event);
}
