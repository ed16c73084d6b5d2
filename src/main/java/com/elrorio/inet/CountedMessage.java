package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * A message of the SSH transport: numbered with the packet sequence number when it is sent or received.
 */
public abstract class CountedMessage extends BaseRequest {

    protected final static int MAX_DATA_LENGTH = 100;

    protected long count;

    protected static int limitLength(int length) {
        return length < MAX_DATA_LENGTH ? length : MAX_DATA_LENGTH;
    }

    protected static int clampLength(int length) {
        return limitLength(length);
    }

    protected static int previewLength(int length) {
        return limitLength(length);
    }

    protected CountedMessage(ConnectionContext context) {
        super(context);
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    /**
     * Hands this message to the session's sender (see {@link SourcedEvent}).
     */
    public void send() {
        try {
            new SourcedEvent(getContext(), this).dispatch();
        } catch (HandleException e) {
        }
    }

    public void transmit() {
        send();
    }
}
