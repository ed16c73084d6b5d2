package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles <code>ResultEvent</code>s.
 */
public interface ResultEventListener extends EventHandler {

    void lookupResult(ResultEvent event);
}
