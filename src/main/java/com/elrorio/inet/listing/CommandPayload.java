package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

/**
 * A file mode as SFTP sends it: the file type bits and the owner, group and other rights.
 */
public class CommandPayload {

    private final int value;

    public CommandPayload(int value) {
        this.value = value;
    }

    public CommandPayload(FileType type, DigitValue owner, DigitValue group, DigitValue other) {
        Assert.notNull(type);
        Assert.notNull(owner);
        Assert.notNull(group);
        Assert.notNull(other);
        this.value = type.getMode() | (owner.getValue() << 6) | (group.getValue() << 3) | other.getValue();
    }

    public int getValue() {
        return value;
    }

    public FileType getFileType() {
        return FileType.ofMode(value);
    }

    public DigitValue getUserPermissions() {
        return new DigitValue((value >> 6) & 7);
    }

    public DigitValue getGroupPermissions() {
        return new DigitValue((value >> 3) & 7);
    }

    public DigitValue getOtherPermissions() {
        return new DigitValue(value & 7);
    }
}
