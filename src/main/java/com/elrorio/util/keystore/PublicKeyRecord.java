package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.util.Date;

public final class PublicKeyRecord {

    private final PublicKey key;
    private final Date creationDate;

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);
        Assert.notNull(creationDate);
        this.key = key;
        this.creationDate = creationDate;
    }

    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKey getKey() {
        return key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

}
