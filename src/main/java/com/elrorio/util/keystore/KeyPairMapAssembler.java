package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * Writes a {@link KeyPairMap} to a stream and reads it back: for each alias the key algorithm, the encoded
 * private and public keys, the X.509 certificate chain and the creation date.
 */
public class KeyPairMapAssembler {

    private static final String CHARSET = "UTF-8";
    private static final String CERTIFICATE_TYPE = "X.509";

    public static void write(KeyPairMap map, OutputStream stream) throws IOException {
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, stream);
            for (String alias : aliases) {
                KeyPairRecord record = map.get(alias);
                Data.writeValue(alias, CHARSET, stream);
                Data.writeValue(record.getPrivate().getAlgorithm(), CHARSET, stream);
                Data.writeValue(record.getPrivate().getEncoded(), stream);
                Data.writeValue(record.getPublic().getEncoded(), stream);
                Certificate[] certificates = record.getCertificates();
                Uint32.writeValue(certificates.length, stream);
                for (Certificate certificate : certificates) {
                    Data.writeValue(certificate.getEncoded(), stream);
                }
                Int64.writeValue(record.getCreationDate().getTime(), stream);
            }
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    public static KeyPairMap read(InputStream stream) throws IOException {
        try {
            int count = (int) Uint32.readValue(stream);
            KeyPairMap map = new KeyPairMap();
            CertificateFactory certificateFactory = CertificateFactory.getInstance(CERTIFICATE_TYPE);
            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(stream, CHARSET);
                KeyFactory keyFactory = KeyFactory.getInstance(Data.readValue(stream, CHARSET));
                PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Data.readValue(stream)));
                PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Data.readValue(stream)));
                Certificate[] certificates = new Certificate[(int) Uint32.readValue(stream)];
                for (int j = 0; j < certificates.length; j++) {
                    certificates[j] = certificateFactory.generateCertificate(
                            new ByteArrayInputStream(Data.readValue(stream)));
                }
                Date creationDate = new Date(Int64.readValue(stream));
                map.set(alias, new KeyPairRecord(new KeyPair(publicKey, privateKey), certificates, creationDate));
            }
            return map;
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    private KeyPairMapAssembler() {
    }
}
