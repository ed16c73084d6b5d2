package com.elrorio;

/**
 * Tells about a file transferred: its name, its path or label, its time or offset, and its length.
 */
public class AttributeEvent extends AbstractCommandEvent {

    private final String name;
    private final String path;
    private final long time;
    private final long length;

    public AttributeEvent(Object source, String name, String label, long offset, long length) {
        super(source);
        this.name = name;
        this.path = label;
        this.time = offset;
        this.length = length;
    }

    public AttributeEvent(Object source, String name, long time, String path, long size) {
        super(source);
        this.name = name;
        this.path = path;
        this.time = time;
        this.length = size;
    }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener != null) {
            listener.onDirectory(this);
        }
    }

    @Override
    public String toString() {
        return name + ' ' + path + ' ' + time + ' ' + length;
    }
}
