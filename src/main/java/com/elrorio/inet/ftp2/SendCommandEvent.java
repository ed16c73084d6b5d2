/*
 * Event carrying the text of a command being sent. accept hands it to a visitor and ignores a null
 * one.
 */
package com.elrorio.inet.ftp2;

public class SendCommandEvent extends FtpEvent{
    private String command;

    public SendCommandEvent(Object source, String command){
        super(source);
        this.command = command;
    }

    public String getCommand(){ return command; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }

}
