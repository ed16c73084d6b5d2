/*
 * Pairs a certificate with its creation date; the certificate is fixed, while the date can be
 * replaced but never set to null.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

@SuppressWarnings("JavaDoc")
public final class CertificateRecord {

    private final Certificate certificate;

    private Date creationDate;

    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);
        this.certificate = certificate;
        setCreationDate(creationDate);
    }

    public CertificateRecord(Certificate certificate) {
        // Defaults the creation date to the current time; CertificateMapAssembler relies on this
        // when a stream holds no dates.
        this(certificate, new Date());
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }
}
