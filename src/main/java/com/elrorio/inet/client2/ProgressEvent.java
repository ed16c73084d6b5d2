package com.elrorio.inet.client2;

import java.util.EventObject;

public class ProgressEvent extends EventObject
{
    private int messageNumber;
    private long bytesRead;
    private long messageSize;

    public ProgressEvent(Object source, int messageNumber, long bytesRead, long messageSize)
    {
        super(source);
        this.messageNumber = messageNumber;
        this.bytesRead = bytesRead;
        this.messageSize = messageSize;
    }
}
