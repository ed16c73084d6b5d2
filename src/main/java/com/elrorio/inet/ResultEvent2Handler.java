package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEvent2Handler extends EventHandler {
    void onResultEvent(ResultEvent2 event);
}
