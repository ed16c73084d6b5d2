package com.elrorio.inet.ftp2;

public class ReplyEvent extends FtpEvent{
    private String reply;

    public ReplyEvent(Object source, String reply){
        super(source);
        this.reply = reply;
    }

    public String getReply(){ return reply; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
