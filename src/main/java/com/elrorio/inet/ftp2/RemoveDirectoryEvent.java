package com.elrorio.inet.ftp2;

public class RemoveDirectoryEvent extends PathEvent{
    public RemoveDirectoryEvent(Object source, String name, String path){
        super(source, name, path);
    }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
