package com.elrorio.inet.ftp2;

public class DownloadCompleteEvent extends FtpEvent{
    private String name;
    private String path;
    private long size;
    private long time;

    public DownloadCompleteEvent(Object source, String name, String path, long size, long time){
        super(source);
        this.name = name;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    public String getName(){ return name; }

    public String getPath(){ return path; }

    public long getSize(){ return size; }

    public long getTime(){ return time; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
