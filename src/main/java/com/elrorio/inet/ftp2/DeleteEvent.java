package com.elrorio.inet.ftp2;

public class DeleteEvent extends FtpEvent{
    private String name;
    private String path;

    public DeleteEvent(Object source, String name, String path){
        super(source);
        this.name = name;
        this.path = path;
    }

    public String getName(){ return name; }

    public String getPath(){ return path; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
