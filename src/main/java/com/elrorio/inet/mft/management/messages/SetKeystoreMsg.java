/*
 * Management message carrying a certificate map, a public key map, a key pair map and a PGP
 * keystore; all four are required non-null and are fixed at construction. Outgoing messages take
 * their id from a GetIdRequest fired on the connection, while SetKeystoreMsg$Assembler rebuilds
 * incoming ones with the id read from the stream. accept casts the handler to
 * SetKeystoreMsg$Handler, so only that handler type can receive it. getName and
 * getParametersString read from a static string table built once when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class SetKeystoreMsg extends ManagerMsg
{
    /**
     * Built at class load by passing each literal through toCharBuffer and then xorToString; index
     * 1 backs getName and index 0 prefixes the id in getParametersString.
     */
    private static final String[] decodedStrings = new String[]{
        xorToString(toCharBuffer("")), xorToString(toCharBuffer(""))
    };

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeys;

    public static SetKeystoreMsg createOutgoing(ConnectionContext server, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys)
    {
        // The id comes from a GetIdRequest fired on the same connection before the message is
        // built.
        return new SetKeystoreMsg(server, new GetIdRequest(server).fire().getId(), certificates, publicKeys, keyPairs, pgpKeys);
    }

    public SetKeystoreMsg(ConnectionContext server, long id, CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys)
    {
        super(server, id);
        
        // Each collection is checked before it is assigned, so a null argument fails here rather
        // than later when the assembler's store serializes it.
        Assert.notNull(certificates);
        this.certificates = certificates;
        
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        
        Assert.notNull(pgpKeys);
        this.pgpKeys = pgpKeys;
    }

    public CertificateMap getCertificates()
    {
        return certificates;
    }

    public PublicKeyMap getPublicKeys()
    {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs()
    {
        return keyPairs;
    }

    public PgpKeystore getPgpKeys()
    {
        return pgpKeys;
    }

    @Override
    public String getName()
    {
        return decodedStrings[1];
    }

    @Override
    public String getParametersString()
    {
        // Appends the numeric id to the prefix string; an id of 42 makes the result end in "42".
        return decodedStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((SetKeystoreMsg$Handler)eventHandler).handle(this);
    }

    // First step of decoding an obfuscated string constant
    private static char[] toCharBuffer(String string)
    {
        // Only a one-character string has that character XORed with a fixed char; empty or longer
        // strings reach xorToString unchanged.
        char[] buffer = string.toCharArray();
        if (buffer.length == 1)
        {
            buffer[0] = (char )(buffer[0] ^ '1');
        }
        return buffer;
    }

    // Second step: XOR with a repeating five-value key
    private static String xorToString(char[] buffer)
    {
        int key;
        for(int i = 0; i < buffer.length; i++)
        {
            // The key cycles with period five: indices 0, 5, 10 use the first value, indices 1, 6,
            // 11 the second, and so on.
            switch(i % 5)
            {
                case 0:
                    key = 'u';
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 49;
            }

            // XOR is its own inverse, so running the same loop over the output restores the input.
            buffer[i] = (char)(buffer[i] ^ key);
        }

        // intern returns the pooled instance, so equal results share one String object.
        return new String(buffer).intern();
    }
}
