package com.elrorio;

/**
 * An adapter class for receiving file transfer events. The methods in this class are empty. This class exist as convenience for creating listener objects.
 *
 * Extend this class to create a {@link com.elrorio.TransferListener} object and override the methods for the events of interest. This nulls the need to implement all methods.
 */
public class EmptyEventHandler
        implements TransferListener {

    /**
     * Notification of an event on a file/directory pair.
     */
    public void onPair(NameValuePair event) {
    }

    /**
     * Notification of an event on a specific file.
     */
    public void transfer(FileEntry2 event) {
    }

    /**
     * Notification of a text event.
     */
    public void onValue(TextValue event) {
    }

    /**
     * Notification of a date event.
     */
    public void onTimestamp(NamedTimestamp event) {
    }

    /**
     * Notification of an integer event.
     */
    public void onCount(NumberValue event) {
    }
}
