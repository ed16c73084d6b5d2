/*
 * Holds one key pair together with its certificate array and creation date; the key pair is fixed
 * once built, while certificates and date can be replaced through setters that assert they are not
 * null.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

public final class KeyPairRecord {

    private final KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;

    public static int loopGuard;

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {
        Assert.notNull(keyPair);

        this.keyPair = keyPair;

        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {
        // Dates the record at the moment of construction.
        this(keyPair, certificates, new Date());
    }

    public KeyPairRecord(KeyPair keyPair) {
        // Supplies an empty certificate array so the notNull check in setCertificates is
        // satisfied.
        this(keyPair, new Certificate[0]);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public PublicKey getPublic() {
        return keyPair.getPublic();
    }

    public PrivateKey getPrivate() {
        return keyPair.getPrivate();
    }

    /**
     * Returns the stored array itself, so changing its elements changes this record.
     */
    public Certificate[] getCertificates() {
        return certificates;
    }

    public void setCertificates(Certificate[] certificates) {
        Assert.notNull(certificates);

        this.certificates = certificates;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);

        this.creationDate = creationDate;
    }
}
