package com.elrorio.inet.ftp2;

public class UploadCompleteEvent extends TransferCompleteEvent{
    public UploadCompleteEvent(Object source, String name, String path, long size, long time){
        super(source, name, path, size, time);
    }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
