package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

/**
 * The attribute flags word of SFTP version 4: which attributes follow.
 */
public class Flags extends OptionFlags {
    private static final int SIZE = 0x00000001;
    private static final int PERMISSIONS = 0x00000004;
    private static final int ACCESSTIME = 0x00000008;
    private static final int CREATETIME = 0x00000010;
    private static final int MODIFYTIME = 0x00000020;
    private static final int ACL = 0x00000040;
    private static final int OWNERGROUP = 0x00000080;
    private static final int SUBSECOND_TIMES = 0x00000100;
    private static final int EXTENDED = 0x80000000;

    public static OptionFlags readFrom(InputStream in, String charset) throws IOException {
        Flags result = new Flags();
        result.flags = LongCodec.readInt(in);
        return result;
    }

    public static OptionFlags read(InputStream in, String charset) throws IOException {
        return readFrom(in, charset);
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public boolean hasTimestamp() {
        return has(SIZE);
    }

    public boolean hasExtra() {
        return has(PERMISSIONS);
    }

    public boolean hasStartOffset() {
        return has(ACCESSTIME);
    }

    public boolean hasAccessTime() {
        return has(CREATETIME);
    }

    public boolean hasEndOffset() {
        return has(MODIFYTIME);
    }

    public boolean hasEntries() {
        return has(ACL);
    }

    public boolean hasOwnerGroup() {
        return has(OWNERGROUP);
    }

    public boolean hasLongTimes() {
        return has(SUBSECOND_TIMES);
    }

    public boolean hasOptions() {
        return has(EXTENDED);
    }

    public void setSizeFlag() {
        flags |= SIZE;
    }

    public void setPermissionsFlag() {
        flags |= PERMISSIONS;
    }

    public void setTimesFlag() {
        flags |= MODIFYTIME;
    }

    public void markOwnerChanged() {
        flags |= OWNERGROUP;
    }

    public void markStartChanged() {
        flags |= ACCESSTIME;
    }

    public void markAccessChanged() {
        flags |= CREATETIME;
    }

    public void markEndChanged() {
        flags |= MODIFYTIME;
    }

    public void markTimesChanged() {
        flags |= SUBSECOND_TIMES;
    }

    public void markEntriesChanged() {
        flags |= ACL;
    }

    public String toString() {
        return Integer.toHexString(flags);
    }
}
