package com.elrorio.inet.ftp2;

/**
 * An event about one remote entry: its name and the directory it is in.
 */
public abstract class PathEvent extends FtpEvent{
    private String name;
    private String path;

    protected PathEvent(Object source, String name, String path){
        super(source);
        this.name = name;
        this.path = path;
    }

    public String getName(){ return name; }

    public String getPath(){ return path; }
}
