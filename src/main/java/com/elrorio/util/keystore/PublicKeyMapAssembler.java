package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

/**
 * Writes a {@link PublicKeyMap} to a stream and reads it back: for each alias the key algorithm, the encoded
 * public key and the creation date.
 */
public class PublicKeyMapAssembler {

    private static final String CHARSET = "UTF-8";

    public static void write(PublicKeyMap map, OutputStream stream) throws IOException {
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, stream);
            for (String alias : aliases) {
                PublicKeyRecord record = map.get(alias);
                Data.writeValue(alias, CHARSET, stream);
                Data.writeValue(record.getKey().getAlgorithm(), CHARSET, stream);
                Data.writeValue(record.getKey().getEncoded(), stream);
                Int64.writeValue(record.getCreationDate().getTime(), stream);
            }
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    public static PublicKeyMap read(InputStream stream) throws IOException {
        try {
            int count = (int) Uint32.readValue(stream);
            PublicKeyMap map = new PublicKeyMap();
            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(stream, CHARSET);
                KeyFactory keyFactory = KeyFactory.getInstance(Data.readValue(stream, CHARSET));
                PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(Data.readValue(stream)));
                map.set(alias, new PublicKeyRecord(key, new Date(Int64.readValue(stream))));
            }
            return map;
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    private PublicKeyMapAssembler() {
    }
}
