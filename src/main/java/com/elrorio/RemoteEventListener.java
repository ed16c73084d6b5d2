package com.elrorio;

import java.util.EventListener;

/**
 * Listener interface for receiving remote file transfer and command events.
 * <p/>
 * Implement this interface to handle events fired by remote file transfer components,
 * such as updates on transfer status, progress, and errors.
 *
 */
public interface RemoteEventListener extends EventListener {

    /**
     * Called when a value event occurs.
     *
     * @param event the value event
     */
    void onValue(ValueEvent event);

    /**
     * Called when a status event occurs.
     *
     * @param event the status event
     */
    void onStatus(KeyEntry event);

    /**
     * Called when a directory event occurs.
     *
     * @param event the directory event
     */
    void onDirectory(AttributeEvent event);

    /**
     * Called when an error event occurs.
     *
     * @param event the error event
     */
    void onError(TimedEntry event);

    /**
     * Called when a file info event occurs.
     *
     * @param event the file info event
     */
    void onFileInfo(StatusEvent2 event);

    /**
     * Called when a progress event occurs.
     *
     * @param event the progress event
     */
    void onProgress(ErrorEvent2 event);

    /**
     * Called when a rename event occurs.
     *
     * @param event the rename event
     */
    void onRename(StringEvent event);

    /**
     * Called when a delete event occurs.
     *
     * @param event the delete event
     */
    void onDelete(NamedEntry event);

    /**
     * Called when a create event occurs.
     *
     * @param event the create event
     */
    void onCreate(UrlEntry event);

    /**
     * Called when a path event occurs.
     *
     * @param event the path event
     */
    void onPath(MessageEvent2 event);

    /**
     * Called when a path pair event occurs.
     *
     * @param event the path pair event
     */
    void onPathPair(PathPairEvent event);

    /**
     * Called when a length event occurs.
     *
     * @param event the length event
     */
    void onLength(TextEvent event);
}
