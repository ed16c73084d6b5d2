package com.elrorio.inet.ftp2;

/**
 * A file transferred: its name, its directory, its size and how long the transfer took.
 */
public abstract class TransferCompleteEvent extends PathEvent{
    private long size;
    private long time;

    protected TransferCompleteEvent(Object source, String name, String path, long size, long time){
        super(source, name, path);
        this.size = size;
        this.time = time;
    }

    public long getSize(){ return size; }

    public long getTime(){ return time; }
}
