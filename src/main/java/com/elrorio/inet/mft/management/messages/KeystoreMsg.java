/*
 * Carries a certificate map, a public-key map, a key-pair map and a PGP keystore as one manager
 * message, and each is required non-null at construction. KeystoreMsg$Assembler reads the getters
 * when writing and calls the constructor when reading. accept hands the message to a
 * KeystoreMsg$Handler. The name and parameter text come from a static string table that xorDecode
 * builds once, when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreMsg extends ManagerMsg {

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeys;
    /**
     * Built once when the class loads; getName returns index 0, and index 1 prefixes the id in
     * getParametersString.
     */
    private static final String[] keystoreStrings = {KeystoreMsg.xorDecode(toXorChars("")), KeystoreMsg.xorDecode(toXorChars(""))};

    public KeystoreMsg(ConnectionContext connectionContext, long paramId, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
        super(connectionContext, paramId);

        // Each collection goes through Assert.notNull before its field is set; the getters later
        // return these same references, with no copy made here.
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    @Override
    public String getName() {
        return KeystoreMsg.keystoreStrings[0];
    }

    @Override
    public String getParametersString() {
        return KeystoreMsg.keystoreStrings[1] + id;
    }

    /**
     * Casts the handler to KeystoreMsg$Handler, so the dispatcher must pass a handler of that type
     * or a ClassCastException is thrown.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((KeystoreMsg$Handler) handler).handle(this);
    }

    // Prepares an obfuscated literal for decoding; short inputs get an extra XOR on the first char.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-char input is XORed here with 0x4d (77) before xorDecode applies key 96 at
        // index 0; input of any other length is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    // Decodes an obfuscated literal with a repeating five-byte XOR key.
    private static String xorDecode(char[] chars) {
        // The key is picked by index mod 5 from 96, 31, 105, 5, 77, so index 7 gets 105 (7 % 5 =
        // 2), and the pattern repeats every five chars; applying the same key twice gives back the
        // original char.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
