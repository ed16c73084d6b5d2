package com.elrorio.inet.ftp2;

public class TransferProgressEvent extends FtpEvent{
    private String name;
    private String path;
    private int mode;
    private long bytes;
    private long totalBytes;

    public TransferProgressEvent(Object source, String name, String path, int mode, long bytes, long totalBytes){
        super(source);
        this.name = name;
        this.path = path;
        this.mode = mode;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getName(){ return name; }

    public String getPath(){ return path; }

    public int getMode(){ return mode; }

    public long getBytes(){ return bytes; }

    public long getTotalBytes(){ return totalBytes; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
