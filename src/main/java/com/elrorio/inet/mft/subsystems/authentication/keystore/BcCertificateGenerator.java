/*
 * Creates a self-signed X.509 v3 certificate for a key pair. The issuer and subject share one
 * distinguished name built from six configured fields, validity runs from now for a set number of
 * days, and the signature algorithm is chosen from the public key's algorithm name. getCertificate
 * reads every field, so none may be null when it is called; the constructor starts them as empty
 * strings and 365 days.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class BcCertificateGenerator {
    /**
     * Set in the static initializer; RSA_ALGORITHM is compared with the public key's algorithm,
     * the other two are passed as signature algorithm names.
     */
    private static final String RSA_ALGORITHM;
    private static final String RSA_SIGNATURE;
    private static final String DSA_SIGNATURE;
    private static final int DEFAULT_PERIOD = 365;
    private String commonName;
    private String organization;
    private String organizationUnit;
    private String locality;
    private String state;
    private String country;
    private int periodDays;

    public BcCertificateGenerator() {
        setCommonName("");
        setOrganization("");
        setOrganizationUnit("");
        setLocality("");
        setState("");
        setCountry("");
        setPeriodDays(DEFAULT_PERIOD);
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setOrganizationUnit(String organizationUnit) {
        this.organizationUnit = organizationUnit;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPeriodDays(int periodDays) {
        this.periodDays = periodDays;
    }

    public Certificate getCertificate(KeyPair keyPair) throws Exception {
        int toStringDivide = Pkcs8FileFormat.counter;

        // Hashtable rejects null values, so a field set to null makes these puts throw
        // NullPointerException.
        Hashtable attributes = new Hashtable();
        attributes.put(X509Principal.CN, commonName);
        attributes.put(X509Principal.O, organization);
        attributes.put(X509Name.OU, organizationUnit);
        attributes.put(X509Principal.L, locality);
        attributes.put(X509Principal.ST, state);
        attributes.put(X509Principal.C, country);

        // The vector fixes the name's attribute order as CN, O, OU, L, ST, C, which the Hashtable
        // alone does not carry.
        Vector order = new Vector(Arrays.asList(
                new DERObjectIdentifier[]{
                    X509Principal.CN, 
                    X509Principal.O, 
                    X509Name.OU, 
                    X509Principal.L, 
                    X509Principal.ST, 
                    X509Principal.C}));

        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        // A non-negative random number of at most 32 bits.
        certGen.setSerialNumber(new BigInteger(32, new Random()));
        certGen.setIssuerDN(new X509Principal(order, attributes));
        certGen.setSubjectDN(new X509Principal(order, attributes));
        certGen.setNotBefore(new Date());
        // The 24L keeps the product in long arithmetic: one day is 86,400,000 ms, and 365 days
        // give 31,536,000,000, beyond the int range.
        certGen.setNotAfter(new Date(System.currentTimeMillis() + (24L * 3600 * 1000) * periodDays));
        certGen.setPublicKey(keyPair.getPublic());

        // Any key whose algorithm name does not equal RSA_ALGORITHM, ignoring case, gets
        // DSA_SIGNATURE.
        String algorithm = DSA_SIGNATURE;
        if (isRsaAlgorithm(keyPair)) {
            algorithm = RSA_SIGNATURE;
        }

        certGen.setSignatureAlgorithm(algorithm);

        // The private key of the same pair signs the certificate, which makes it self-signed.
        X509Certificate x509Certificate = certGen.generateX509Certificate(keyPair.getPrivate());

        if (toStringDivide != 0) AbstractEvent.dispatchDepth++;
        return x509Certificate;
    }

    private boolean isRsaAlgorithm(KeyPair keyPair) {
        return keyPair.getPublic().getAlgorithm().equalsIgnoreCase(RSA_ALGORITHM);
    }

    static {
        RSA_ALGORITHM = xorCharsToString(xorStringToChars(""));
        RSA_SIGNATURE = xorCharsToString(xorStringToChars(""));
        DSA_SIGNATURE = xorCharsToString(xorStringToChars(""));
    }

    // Decodes an obfuscated string constant.
    private static char[] xorStringToChars(String str) {
        // Only a one-character input has that character XORed with 'a'; every other length comes
        // back as its char array unchanged.
        int strlen = 0;
        char chars[] = str.toCharArray();
        if (chars.length == 1)
        chars[strlen] ^= 'a';
        return chars;
    }

    private static String xorCharsToString(char[] ca) {
        // XORs each char in place with a key chosen by index mod 5 (3, 'Z', '>', 'G', 'a' for
        // indexes 0 to 4, then repeating); XOR with the same key twice restores a char. The result
        // is interned.
        int cl = 0;
        for (; cl < ca.length; cl++) {
            switch (cl % 5) {
                case 0:
                    ca[cl] ^= 3;
                    break;
                case 1:
                    ca[cl] ^= 'Z';
                    break;
                case 2:
                    ca[cl] ^= '>';
                    break;
                case 3:
                    ca[cl] ^= 'G';
                    break;
                default:
                    ca[cl] ^= 'a';
            }
        }        
        return (new String(ca)).intern();
    }
}
