/*
 * Event reporting a named path's status code plus an offset and a length; dispatch routes it to
 * the listener's onFileInfo and skips a null listener.
 */
package com.elrorio;

public class StatusEvent2 extends AbstractCommandEvent {
    /**
     * Named values for the status code; nothing here checks code against them.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    private long offset;
    private long length;
    private String name;
    private String path;
    private int code;

    public StatusEvent2(Object source, String name, String path, int code, long offset, long length) {
        super(source);

        this.name = name;
        this.path = path;
        this.code = code;
        this.offset = offset;
        this.length = length;
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

     public String getPath() {
         return this.path;
     }

    public long getOffset() {
        return this.offset;
    }

    public long getLength() {
        return this.length;
    }

    @Override
    public void dispatch(RemoteEventListener listener) {
        if (listener == null) {
            return;
        }
        listener.onFileInfo(this);
    }
}
