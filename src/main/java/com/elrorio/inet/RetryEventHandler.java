package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of the SFTP OPENDIR request.
 */
public interface RetryEventHandler extends EventHandler {
    void onRetry(RetryEvent event);
}
