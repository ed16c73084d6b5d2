package com.elrorio.inet.ftp2;

import java.util.Enumeration;

public class ListEvent extends FtpEvent{
    private Enumeration entries;

    public ListEvent(Object source, Enumeration entries){
        super(source);
        this.entries = entries;
    }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
