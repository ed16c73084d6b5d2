package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An event of a file of a session, handled by {@link FileEventHandler2}s.
 */
public class FileEvent2 extends AbstractHandledEvent {

    public FileEvent2(ConnectionContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FileEventHandler2) handler).onFileEvent(this);
    }
}
