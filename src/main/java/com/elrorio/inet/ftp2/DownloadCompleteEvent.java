package com.elrorio.inet.ftp2;

public class DownloadCompleteEvent extends TransferCompleteEvent{
    public DownloadCompleteEvent(Object source, String name, String path, long size, long time){
        super(source, name, path, size, time);
    }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
