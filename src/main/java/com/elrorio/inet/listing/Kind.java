package com.elrorio.inet.listing;

/**
 * The type of an access control entry of SFTP file attributes: allow (0), deny (1),
 * audit (2) or alarm (3).
 *
 * @see Entry
 */
public final class Kind {

    public static final Kind KIND_0 = new Kind(0);

    public static final Kind KIND_1 = new Kind(1);

    public static final Kind KIND_2 = new Kind(2);

    public static final Kind KIND_3 = new Kind(3);

    private final int value;

    private Kind(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
