package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * This interface describes methods provided by a listener which handles HTTP events. These events
 * carry information about various actions performed while processing the HTTP request. A
 * listener may be implemented in order to receive notification about the events that occur,
 * and should be added to the listener stack of the connection in order to process the events.
 * The events are fired while the request is processed, so blocking of the event handlers should
 * be minimized.
 *
 * <p>Once the connection used by a request is closed, the status event is fired, also if an
 * exception occurred.
 *
 * @see HttpConnection2
 */
public interface HttpListener extends EventListener {
    /**
     * Handle message events fired by method <code>execute</code>. A message event is fired when a
     * connection for the request has been established.
     *
     * @param event the <code>MessageEvent</code> object containing the information fired.
     */
    public void onMessage(MessageEvent event);

    /**
     * Handle status events fired by method <code>execute</code>. A status event is fired when the
     * connection used by the request is closed.
     *
     * @param event the <code>TextEvent object</code> object containing the information fired.
     */
    public void onStatus(TextEvent event);

    /**
     * Handle progress events fired by method <code>execute</code>.
     * A handler for this event must be implemented in order to receive read/write progress
     * from the HTTP processing engine. The
     * URL of the request and number of bytes transferred thus far are received by this event, and
     * its flag determines if the bytes are being either written or read.
     *
     * @param event the <code>FileEvent</code> object containing the information fired.
     */
    public void onProgress(FileEvent event);
}
