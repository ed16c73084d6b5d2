/*
 * Callback type that RetryCountEvent casts its handlers to; it answers through setRetryCount.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RetryEventHandler extends EventHandler {


    void onRetryEvent(RetryCountEvent event);
}
