package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PrivateKeyDecoder implements KeyPairParser {

    private static final String header = decodeXor(
    		toXorChars(
    				""));
    private static final String footer = decodeXor(
    		toXorChars(
    				""));
    private static final String emptyValue = "";
    private static final String emptyKey   = "";
    private static final String charsetName = decodeXor(
    		toXorChars(
    				""));

    private final Base64 base64Decoder = new Base64();
    private final CipherRegistry randomSource = new CipherRegistry();
    public static int counter = 0;

    protected PrivateKeyDecoder() {
        randomSource.register(strings[1], strings[2], 24);
    }

    public KeyPair parseKeyPair(byte[] blob, String password) throws CryptoException {
        Assert.notNull(blob);
        Assert.notNull(password);

        CryptoContext context = parseKeyBlob(blob);
        try {
            if (context.isEncrypted()) {
                KeyProvider keySource = new PasswordKeySource(password);
                context = context.decrypt(randomSource, keySource);
            }
            return parseKey(context).generateKeyPair();
        } catch (IOException e) {
            throw new CryptoException(e.getMessage());
        } catch (GeneralSecurityException e1) {
            throw new CryptoException(e1.getMessage());
        }
    }

    protected abstract KeyPairSpec parseKey(CryptoContext context) throws IOException;

    protected abstract String getAlgorithmName();

    private CryptoContext parseKeyBlob(byte[] blob) {

        int i = counter;
        try {
            String[] lines = splitLines((new String(blob, charsetName)));
            Map headers = new HashMap();
            int base64start = parseHeaders(lines, headers);
            StringBuffer base64Blob = new StringBuffer();
            while (base64start < lines.length) {
                base64Blob.append(lines[base64start]);
                base64start++;
                if (i != 0) {
                    break;
                }
            }

            byte rawData[] = base64Decoder.decode(base64Blob.toString().toCharArray());
            DataReader2 reader = new DataReader2(new ByteArrayInputStream(rawData));
            reader.readInt();
            reader.readInt();
            String keyAlgorithmName = reader.readString();
            Assert.isTrue(keyAlgorithmName.toUpperCase().indexOf(getAlgorithmName()) != -1, strings[0]);
            String cipherName = reader.readString();
            byte keyData[] = reader.readBytes();
            return new CryptoContext(keyAlgorithmName, cipherName, headers, keyData);
        }
        catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    // Collects the lines between header and footer, joining continued lines.
    private String[] splitLines(String blob) throws IOException {
        int i = counter;
        BufferedReader reader = new BufferedReader(new StringReader(blob));
        Assert.isTrue(reader.readLine().startsWith(header), strings[0]);
        List lines = new ArrayList();
        String prevLine = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (prevLine != null && prevLine.endsWith(emptyValue)) {
                lines.remove(lines.size() - 1);
                line = prevLine + line;
            }
            lines.add(line);
            prevLine = line;
            if (i != 0) {
                break;
            }
        }

        Assert.isTrue(((String) lines.remove(lines.size() - 1)).startsWith(footer), strings[0]);
        return (String[]) (String[]) lines.toArray(new String[lines.size()]);
    }

    private int parseHeaders(String[] lines, Map headers) {
        int i = counter;
        int i2 = 0;
        int index = lines[i2].indexOf(emptyValue);
        while (i2 < lines.length && index >= 0) {
            headers.put(lines[i2].substring(0, index).trim(), index < lines[i2].length() - 1 ? lines[i2].substring(index + 1).trim() : emptyKey);
            i2++;
            index = lines[i2].indexOf(emptyValue);
            if (i != 0) {
                break;
            }
        }

        return i2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        return getClass().equals(o.getClass());
    }

    private static final String[] strings = new String[]{
            decodeXor(
                    toXorChars("")),
            decodeXor(
                    toXorChars("")),
            decodeXor(
                    toXorChars(""))
    };
    
    private static char[] toXorChars(String value) {
		char key = (char) 0x38;
		char[] source = value.toCharArray();
		if (source.length == 1) {
			source[0] = (char) (source[0] ^ key);
		}
		return source;
	}

	private static String decodeXor(char[] encoded) {
		for (int i = 0, len = encoded.length; i < len; i++) {
			char key = 0x38;			
			switch(i % 5) {
				case 0:	key = 0x1c; break;
				case 1:	key = 0x0c; break;
				case 2:	key = 0x01; break;
				case 3:	key = 0x30; break;
			}
			encoded[i] = (char) (encoded[i] ^ key);
		}
		return new String(encoded).intern();
	}
}
