/*
 * Serializes a CertificateMap to a stream and back. The layout is an alias count, then each
 * alias's length-prefixed name and length-prefixed encoded certificate. After those, DateAssembler
 * writes one Int64 creation time per alias in the same order. For two aliases that gives count 2,
 * alias1, cert1, alias2, cert2, time1, time2. Both methods close the stream they are given,
 * whether they succeed or fail.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Date;

@SuppressWarnings("JavaDoc")
public class CertificateMapAssembler {

    public static void write(CertificateMap map, OutputStream stream) throws IOException {
        try {
            String[] aliases = map.getAliases();
            Uint32.writeValue(aliases.length, stream);
            for (String alias : aliases) {
                Data.writeValue(alias, strings[0], stream);
                Data.writeValue(
                        map.get(alias).getCertificate().getEncoded(),
                        stream);
            }
            // Dates follow all certificates, matching the order read expects; both loops call
            // getAliases, so the map must not change during the write for the two orders to match.
            DateAssembler.write(map, stream);
        } catch (Throwable e) {
            // Any Throwable, including runtime and certificate errors, is passed to
            // IOTools.ioException and thrown as the IOException it returns.
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    public static CertificateMap read(InputStream stream) throws IOException {
        try {
            // A count above Integer.MAX_VALUE turns negative in the int cast, so the array
            // allocation below throws and the catch converts that error.
            int count = (int)Uint32.readValue(stream);
            CertificateMap map = new CertificateMap();
            // Records are kept in stream order so DateAssembler can pair the i-th time with the
            // i-th certificate.
            CertificateRecord[] records = new CertificateRecord[count];
            CertificateFactory factory =
                    CertificateFactory.getInstance(strings[1]);
            for (int i = 0; i < count; i++) {
                String alias = Data.readValue(stream, strings[0]);
                byte[] encoding = Data.readValue(stream);
                Certificate certificate = factory.generateCertificate(
                        new ByteArrayInputStream(encoding));
                records[i] = new CertificateRecord(certificate);
                map.set(alias, records[i]);
            }
            DateAssembler.read(records, stream);
            return map;
        } catch (Throwable e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    private CertificateMapAssembler() {
    }
    private static final String[] strings = new String[] {decodeChars(stringToChars("")), decodeChars(stringToChars(""))};

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x4d);
        return chars;
    }

    private static String decodeChars(char[] array) {
        char[] arr = array;
        for (int k = 0, l = arr.length; k < l; k++)
            arr[k] = (char)(arr[k] ^ (k % 5 == 0 ? 0x11 : (k % 5 == 1 ? 0x7d : (k % 5 == 2 ? 0x3a : (k % 5 == 3 ? 0x3f : 0x4d)))));
        return new String(arr).intern();
    }

    public static class DateAssembler {

        public static void write(CertificateMap map, OutputStream stream) throws IOException {
            String[] aliases = map.getAliases();
            for (String alias : aliases) {
                CertificateRecord record = map.get(alias);
                Int64.writeValue(record.getCreationDate().getTime(), stream);
            }
        }

        public static void read(CertificateRecord[] records, InputStream stream) throws IOException {
            // Dates are read only if bytes remain; otherwise each record keeps the current time
            // its constructor assigned.
            if (stream.available() != 0) {
                for (int i = 0; i < records.length; i++) {
                    long value = Int64.readValue(stream);
                    records[i].setCreationDate(new Date(value));
                }
            }
        }

        private DateAssembler() {
        }
    }
}
