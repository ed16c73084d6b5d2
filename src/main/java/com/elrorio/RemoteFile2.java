/*
 * Describes one remote file entry: its name, path, directory and link flags, size, modification
 * date, and access flags. The identity fields are set only through protected setters. The readable
 * and writable flags are public and start as true.
 */
package com.elrorio;

import java.util.Date;

public class RemoteFile2 {
    private String name;
    private String path;
    private boolean directory;
    private boolean link;
    private long size;
    private Date modified;
    private boolean readable = true;
    private boolean writable = true;

    public boolean isDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isLink() {
        return this.link;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isHidden() {
        // An entry counts as hidden when its name starts with a dot; calling this before a name is
        // set throws NullPointerException.
        return name.startsWith(".");
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    protected void setDirectory(boolean directory) {
        this.directory = directory;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected void setSize(long size) {
        this.size = size;
    }

    protected void setLink(boolean link) {
        this.link = link;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    /**
     * Stores the given Date object itself, and getModified returns that same object.
     */
    protected void setModified(Date modified) {
        this.modified = modified;
    }

    public Date getModified() {
        return this.modified;
    }

}
