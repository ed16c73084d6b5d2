package com.elrorio.inet.ftp2;

public class ConnectionCheckEvent extends FtpEvent{
    private String host;

    public ConnectionCheckEvent(Object source, String host){
        super(source);
        this.host = host;
    }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
