package com.elrorio.inet;

/**
 * The SCP times line ("T"): modification and access time of the file or directory
 * that follows, in milliseconds.
 */
public final class RangeMessage implements ProtocolMarker {
    private final long modificationTime;
    private final long accessTime;

    public RangeMessage(long modificationTime, long accessTime) {
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public String toString() {
        return modificationTime + " " + accessTime;
    }
}
