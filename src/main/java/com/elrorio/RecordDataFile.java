/*
 * Stores one signed record per DataSource. write lays out the record's values in fieldNames order,
 * each followed by the separator. It signs those bytes with the Signer, formats the signature as
 * text, and writes the values, the separator and the signature. read splits the stored text on the
 * separator and verifies the signature over the rejoined fields. It then fills a new PropertyBag.
 * Strings are stored as-is, and other Serializable values are Java-serialized and Base64-encoded.
 * On reading, each field is first tried as such an encoded object and otherwise kept as text.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.MemorySource;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class RecordDataFile implements DataFile<PropertyBag> {

    private static final String emptyString = "";
    private final DataSource source;
    /**
     * Signs bytes in write and checks signatures in verify.
     */
    private final Signer cipher;
    /**
     * Converts signature bytes to text and back.
     */
    private final BinaryDataFormat format;
    /**
     * Placed after every field and before the signature; read passes it to String.split, which
     * treats it as a regular expression.
     */
    private final String separator;
    private final String[] fieldNames;
    private static final String[] strings =  { unscramble(scramble("")), unscramble(scramble(""))
                                              , unscramble(scramble("")), unscramble(scramble(""))
                                              , unscramble(scramble("")), unscramble(scramble(""))
                                              , unscramble(scramble("")) };

    public RecordDataFile(DataSource source, Signer cipher, BinaryDataFormat format, String separator, String... fieldNames) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(cipher);
        this.cipher = cipher;
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(separator);
        this.separator = separator;
        Assert.notNull(fieldNames);
        this.fieldNames = fieldNames;
    }

    /**
     * Uses a HexFormat for signatures and the default separator.
     */
    public RecordDataFile(DataSource source, Signer cipher, String... fieldNames) {
        this(source, cipher, new HexFormat(emptyString), emptyString, fieldNames);
    }

    /**
     * Wraps the given key pair in a DigitalSigner and otherwise uses the same defaults.
     */
    public RecordDataFile(DataSource source, java.security.PublicKey publicKey, java.security.PrivateKey privateKey, String... fieldNames) {
        this(source, new DigitalSigner(publicKey, privateKey), new HexFormat(emptyString), emptyString, fieldNames);
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PropertyBag record) throws java.io.IOException {
        boolean breakFlag = PropertyBag.breakFlag;
        // The signature covers the serialized fields, including the trailing separator, encoded
        // with the same charset as the stored text.
        String serialized = serializeRecord(record);
        byte[] data = StringTools.encode(serialized, strings[1]);
        String hex = format.format(cipher.transform(data));

        OutputStream os = source.getOutputStream();
        try {
            // The stream is closed in finally even if the write fails.
            os.write(StringTools.encode(serialized + separator + hex, strings[1]));
        } finally {
            IOTools.close(os);
        }

        if (AbstractEvent.dispatchDepth != 0) {
            PropertyBag.breakFlag = !breakFlag;
        }
    }

    public PropertyBag read() throws java.io.IOException {
        boolean breakFlag = PropertyBag.breakFlag;
        InputStream is = source.getInputStream();
        try {
            // The buffer is sized by available(), so only the bytes the stream reports as
            // available are read.
            byte[] data = new byte[is.available()];
            IOTools.read(data, is);
            String ser = StringTools.decode(data, strings[1]);

            // get record's data

            String[] strValues = ser.split(separator);
            // compare signature
            verify(StringTools.encode(joinFields(strValues), strings[1]), strValues[strValues.length - 1]);
            // Values are matched by position: piece i goes to fieldNames[i]; a text value
            // containing the separator would shift every later position.
            PropertyBag record = new PropertyBag();
            for (int i = 0; i < fieldNames.length; ++i) {
                record.setValue(fieldNames[i], parseValue(strValues[i]));
                if (breakFlag) {
                    ++AbstractEvent.dispatchDepth;
                    break;
                }
            }
            return record;

        } catch (RuntimeException rex) {
            // Runtime failures while parsing, such as too few pieces for the field names, are
            // rethrown as StreamException.
            throw new com.elrorio.StreamException(rex);
        } finally {
            IOTools.close(is);
        }
    }

    @Override
    public String toString() {
        return strings[2] + source + strings[6] + cipher + strings[5]
                + format + strings[3] + separator + '\'' + strings[4]
                + Arrays.asList(fieldNames) + '}';
    }


    /**
     * Must produce the same layout as joinFields. Example: fields a and b, separator ";", and
     * values "x" and "y" give "x;y;". The file then holds "x;y;SIG", split returns
     * ["x","y","SIG"], and joinFields rebuilds "x;y;", so the verified bytes equal the signed
     * ones.
     */
    private String serializeRecord(PropertyBag record) throws java.io.IOException {
        boolean breakFlag = PropertyBag.breakFlag;
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < fieldNames.length; ++i) {
            if (i > 0) {
                str.append(separator);
            }
            Serializable value = (Serializable)record.getValue(fieldNames[i]);
            str.append(formatValue(value));
            if (breakFlag) {
                break;
            }
        }
        str.append(separator);
        return str.toString();
    }

    /**
     * Rebuilds the signed text from the first fieldNames.length pieces, each followed by the
     * separator.
     */
    private String joinFields(String[] values) {
        boolean breakFlag = PropertyBag.breakFlag;
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < fieldNames.length; ++i) {
            if (i > 0) {
                str.append(separator);
            }
            str.append(values[i]);
            if (breakFlag) {
                break;
            }
        }
        str.append(separator);
        return str.toString();
    }

    /**
     * Non-String values must be Serializable; they are Java-serialized and then Base64-encoded.
     */
    private String formatValue(java.io.Serializable value) throws java.io.IOException {
        return value instanceof String ? (String)value : Base64Format.formatData(serialize(value));
    }

    /**
     * Any failure in Base64 parsing or deserialization returns the text unchanged; a stored string
     * that happens to be a valid encoded object reads back as that object.
     */
    private java.io.Serializable parseValue(String str) {
        try {
            return deserialize(Base64Format.parseData(str));
        } catch (Exception ex) {
            return str;
        }
    }

    private byte[] serialize(java.io.Serializable data) throws java.io.IOException {
        MemorySource ms = new MemorySource();
        java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(ms.getOutputStream());
        oos.writeObject(data);
        // Closing flushes ObjectOutputStream's buffered block data before the buffer is taken.
        oos.close();
        return ms.getBuffer();
    }

    private Serializable deserialize(byte[] buffer) throws Exception {
        MemorySource ms = new MemorySource(buffer);
        java.io.ObjectInputStream ois = new java.io.ObjectInputStream(ms.getInputStream());
        return (java.io.Serializable)ois.readObject();
    }

    /**
     * Parses the signature text with format and throws DataException when the cipher rejects it.
     */
    private void verify(byte[] data, String sign) throws DataException {
        byte[] signed = format.parse(sign);
        if (!cipher.verify(data, signed)) {
            throw new DataException(strings[0]);
        }
    }

    /**
     * Changes only one-character input by XORing it; longer input comes back unchanged.
     */
    private static char[] scramble(String a) {
        char[] b = a.toCharArray();
        if (b.length == 1) {
            b[0] ^= 2;
        }
        return b;
    }

    /**
     * XORs each character with one of five values chosen by its index modulo 5, then interns the
     * result.
     */
    private static String unscramble(char[] data) {
        for (int i = 0; data.length > i; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= 14;
                break;
                case 1:
                    data[i] ^= 62;
                break;
                case 2:
                    data[i] ^= 17;
                break;
                case 3:
                    data[i] ^= 104;
                break;
                default:
                    data[i] ^= 2;
                    break;
            }
        }
        return (new String(data)).intern();
    }

}
