package com.elrorio.pgp;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SignatureException;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Encrypts and signs files with CAST5 and SHA-1, decrypts them, verifies detached signatures and certifies keys.
 */
public class DefaultPgpFactory implements PgpFactory {

  public Encrypter createEncrypter(final PGPPublicKey publicKey, final PGPPrivateKey privateKey, final String userId,
                                   final boolean integrityCheck, final boolean compress, final boolean armor) {
    return new Encrypter() {
      public void encrypt(File source, File target) throws Exception {
        InputStream in = new FileInputStream(source);
        try {
          OutputStream out = new PgpEncryptingOutputStream(new FileOutputStream(target),
              SymmetricKeyAlgorithmTags.CAST5, publicKey, privateKey,
              privateKey != null ? keyAlgorithm(privateKey) : 0, HashAlgorithmTags.SHA1,
              userId, source.getName(), source.length(), new Date(source.lastModified()),
              integrityCheck, compress, armor);
          try {
            IOTools.copy(in, out);
          } finally {
            out.close();
          }
        } finally {
          IOTools.close(in);
        }
      }
    };
  }

  public Decrypter createDecrypter(final PGPSecretKeyRing secretKeyRing, final char[] passphrase,
                                   final PGPPublicKeyRing publicKeyRing) {
    return new Decrypter() {
      public void decrypt(File source, File target) throws Exception {
        InputStream in = new PgpDecryptingInputStream(new FileInputStream(source), secretKeyRing, passphrase,
            publicKeyRing);
        try {
          OutputStream out = new FileOutputStream(target);
          try {
            IOTools.copy(in, out);
          } finally {
            out.close();
          }
        } finally {
          in.close();
        }
      }

      public byte[] decrypt(byte[] encrypted) throws Exception {
        InputStream in = new PgpDecryptingInputStream(new ByteArrayInputStream(encrypted), secretKeyRing, passphrase,
            publicKeyRing);
        try {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          IOTools.copy(in, out);
          return out.toByteArray();
        } finally {
          in.close();
        }
      }
    };
  }

  public KeySigner createKeySigner(final PGPPrivateKey privateKey) {
    return new KeySigner() {
      public PGPPublicKey sign(PGPPublicKey key) throws Exception {
        PGPSignatureGenerator generator = new PGPSignatureGenerator(keyAlgorithm(privateKey), HashAlgorithmTags.SHA1,
            new BouncyCastleProvider());
        PGPPublicKey signed = key;
        for (Iterator userIds = key.getUserIDs(); userIds.hasNext(); ) {
          String userId = (String) userIds.next();
          generator.initSign(PGPSignature.DEFAULT_CERTIFICATION, privateKey);
          signed = PGPPublicKey.addCertification(signed, userId, generator.generateCertification(userId, key));
        }
        return signed;
      }
    };
  }

  public Verifier createVerifier(final PGPPublicKeyRing publicKeyRing) {
    return new Verifier() {
      public void process(byte[] signedData, byte[] signature) throws Exception {
        Object object = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(signature))).nextObject();
        if (object instanceof PGPCompressedData) {
          object = new PGPObjectFactory(((PGPCompressedData) object).getDataStream()).nextObject();
        }
        if (!(object instanceof PGPSignatureList) || ((PGPSignatureList) object).isEmpty()) {
          throw new SignatureException();
        }
        PGPSignature pgpSignature = ((PGPSignatureList) object).get(0);
        PGPPublicKey key = publicKeyRing.getPublicKey(pgpSignature.getKeyID());
        if (key == null) {
          throw new PublicKeyNotFoundException(pgpSignature.getKeyID(), null);
        }
        pgpSignature.initVerify(key, new BouncyCastleProvider());
        pgpSignature.update(signedData);
        if (!pgpSignature.verify()) {
          throw new SignatureException(Long.toHexString(pgpSignature.getKeyID()));
        }
      }
    };
  }

  private static int keyAlgorithm(PGPPrivateKey privateKey) {
    String algorithm = privateKey.getKey().getAlgorithm();
    return "DSA".equalsIgnoreCase(algorithm) ? PublicKeyAlgorithmTags.DSA : PublicKeyAlgorithmTags.RSA_GENERAL;
  }
}
