package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * SSH_MSG_NEWKEYS: the sender uses the new keys from the next packet on.
 */
public class NewKeysPacket extends Message {
    public static final int CODE = 21;

    public static NewKeysPacket readFrom(InputStream in) {
        Assert.notNull(in);
        return new NewKeysPacket();
    }

    public NewKeysPacket() {
        super(CODE);
    }
}
