package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;

/**
 * SSH_MSG_USERAUTH_SUCCESS.
 */
public class OkMessage extends Message {
    public static final int TYPE_CODE = 52;

    public static OkMessage readFrom(InputStream in) {
        Assert.notNull(in);
        return new OkMessage();
    }

    public OkMessage() {
        super(TYPE_CODE);
    }
}
