package com.elrorio.inet.events;

/**
 * Event describing the state of a data transfer.
 */
public class ProgressEvent extends java.util.EventObject {

    private int status;
    private long bytesDone;
    private long bytesTotal;

    /**
     * Constructs a ProgressEvent for the object specified with the status specified, the
     * number of bytes transferred, and the total number of bytes to be transferred.
     */
    public ProgressEvent(Object source, int status, long bytesDone, long bytesTotal) {
        super(source);
        this.status = status;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    /**
     * Returns the number of bytes transferred.
     * @return number of bytes transferred
     */
    public long getBytesDone() {
        return this.bytesDone;
    }

    /**
     * Returns the total number of bytes that have to be transferred.
     * @return total number of bytes
     */
    public long getBytesTotal() {
        return this.bytesTotal;
    }

    /**
     * Returns the current status of this object.
     * @return current status of this object
     */
    public int getStatus() {
        return this.status;
    }

}
