package com.elrorio.inet.ftp2;

public class RenameEvent extends FtpEvent{
    private String oldName;
    private String newName;
    private String path;

    public RenameEvent(Object source, String oldName, String newName, String path){
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public String getOldName(){ return oldName; }

    public String getNewName(){ return newName; }

    public String getPath(){ return path; }

    @Override
    public void accept(EventVisitor visitor){
        if(visitor != null)
            visitor.visit(this);
    }
}
