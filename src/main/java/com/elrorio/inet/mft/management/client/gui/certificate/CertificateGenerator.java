/*
 * Creates a self-signed X.509 version 3 certificate for a key pair using BouncyCastle. The subject
 * comes from the name fields and validity period entered in a CertificateDetailsPanel2. The same
 * distinguished name is used as issuer and subject, and the certificate is signed with the pair's
 * own private key. The signature algorithm depends on whether the public key's algorithm matches
 * one configured key algorithm name.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.CertificateDetailsPanel2;
import com.elrorio.util.Assert;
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

public class CertificateGenerator implements CertificateSource {
   private static final String keyAlgorithm = unmask(
      toMaskedChars(""));
   private static final String fallbackSignatureAlgorithm = unmask(
      toMaskedChars(""));
   private static final String matchingSignatureAlgorithm = unmask(
      toMaskedChars(""));

   /**
    * Set only in the constructor and never null, because the Assert in the constructor checks it.
    */
   private CertificateDetailsPanel2 subject;

   public CertificateGenerator(CertificateDetailsPanel2 subject) {
      Assert.notNull(subject);

      this.subject = subject;
   }

   @SuppressWarnings("unchecked")
   public Certificate createCertificate(KeyPair keyPair) throws Exception {
      int flag = KeyStorePanel.flag;
      // Hashtable rejects null values, so any subject getter that returns null makes put throw
      // NullPointerException before generation starts.
      Hashtable attributes = new Hashtable();
      attributes.put(X509Principal.CN, subject.getCommonName());
      attributes.put(X509Principal.O, subject.getOrganization());
      attributes.put(X509Name.OU, subject.getOrganizationalUnit());
      attributes.put(X509Principal.L, subject.getCity());
      attributes.put(X509Principal.ST, subject.getState());
      attributes.put(X509Principal.C, subject.getCountry());

      // The hashtable has no order, so this vector fixes the order of name parts in the encoded
      // DN: CN, O, OU, L, ST, C.
      Vector<DERObjectIdentifier> order = new Vector<DERObjectIdentifier>(
         Arrays.asList(
             new DERObjectIdentifier[] {
                X509Principal.CN, X509Principal.O, X509Name.OU,
                X509Principal.L, X509Principal.ST, X509Principal.C}));

      X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
      // 32 random bits give a non-negative serial between 0 and 2^32 - 1, drawn from
      // java.util.Random.
      v3CertGen.setSerialNumber(new BigInteger(32, new Random()));
      // Issuer and subject are built from the same order and attributes, which makes the
      // certificate self-issued.
      v3CertGen.setIssuerDN(new X509Principal(order, attributes));
      v3CertGen.setSubjectDN(new X509Principal(order, attributes));
      v3CertGen.setNotBefore(new Date());
      // 86400000 is milliseconds per day, and the long literal keeps the product in long
      // arithmetic. For example, 365 days gives 31,536,000,000 ms, which would overflow int.
      v3CertGen.setNotAfter(
         new Date(System.currentTimeMillis() + subject.getValidityDays() * 86400000L));
      v3CertGen.setPublicKey(keyPair.getPublic());
      // The comparison ignores case. A key whose algorithm name equals keyAlgorithm gets
      // matchingSignatureAlgorithm; any other key gets fallbackSignatureAlgorithm.
      String sigAlgo = keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithm) ? matchingSignatureAlgorithm : fallbackSignatureAlgorithm;
      v3CertGen.setSignatureAlgorithm(sigAlgo);
      // Signing uses the pair's private key. Any failure is thrown to the caller through the
      // method's throws Exception.
      X509Certificate certificate = v3CertGen.generateX509Certificate(keyPair.getPrivate());

      if (flag != 0) {
         AbstractEvent.counter++;
      }

      return certificate;
   }

   // Decodes an obfuscated string constant with a five-value XOR key
   private static String unmask(char[] mCh) {
      // Index modulo 5 selects one of five key values, for example index 3 uses 30, and each
      // character is XORed in place.
      for (int i = 0; i < mCh.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 93;
               break;
            case 1:
               key = 24;
               break;
            case 2:
               key = 39;
               break;
            case 3:
               key = 30;
               break;
            default:
               key = 85;
               break;
         }

         mCh[i] = (char)(mCh[i] ^ key);
      }

      return (new String(mCh)).intern();
   }

   /**
    * Only single-character values are pre-XORed, here with 85.
    */
   private static char[] toMaskedChars(String value) {
      char[] chars = value.toCharArray();
      if(chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 85);
      }

      return chars;
   }
}
