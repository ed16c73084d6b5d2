package com.elrorio.inet.listing;

import com.elrorio.util.Assert;

/**
 * An access control entry of SFTP file attributes: its type, flags, access mask and the
 * principal it names.
 */
public class Entry {

    private final Kind kind;

    private final Bits bits;

    private final Flags options;

    private final String name;

    public Entry(Kind kind, Bits bits, Flags options, String name) {
        Assert.notNull(kind);
        Assert.notNull(bits);
        Assert.notNull(options);
        Assert.notNull(name);
        this.kind = kind;
        this.bits = bits;
        this.options = options;
        this.name = name;
    }

    public Kind getKind() {
        return kind;
    }

    public Bits getBits() {
        return bits;
    }

    public Flags getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }
}
