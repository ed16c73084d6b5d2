package com.elrorio.inet.ftp2;

public class ConnectingEvent extends FtpEvent{
    private String host;

    public ConnectingEvent(Object source, String host){
        super(source);
        this.host = host;
    }

    public String getHost(){ return host; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
