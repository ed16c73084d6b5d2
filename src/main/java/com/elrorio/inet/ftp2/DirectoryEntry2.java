package com.elrorio.inet.ftp2;

/**
 * One entry of a remote directory listing, as a {@link ListingParser} read it from a listing line.
 */
public class DirectoryEntry2
{
    private String name;
    private String size;
    private String owner;
    private String group;
    private String permissions;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private String linkTarget;
    private int type;
    private final String line;
    private final ListingParser parser;

    public DirectoryEntry2(String name, String line, ListingParser parser)
    {
        this.name = name;
        this.line = line;
        this.parser = parser;
    }

    public DirectoryEntry2(String name, long size, String owner, String group, String permissions, String date,
                           String time, boolean directory, boolean link, String linkTarget, int type, String line)
    {
        this(name, line, null);
        this.size = Long.toString(size);
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    /** Same as {@link #getName()}. */
    public String getFilename()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public boolean isDirectory()
    {
        return directory;
    }

    public void setDirectory(boolean directory)
    {
        this.directory = directory;
    }

    public void setLinkTarget(String linkTarget)
    {
        this.linkTarget = linkTarget;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return line;
    }
}
