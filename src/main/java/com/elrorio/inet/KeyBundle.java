/*
 * Holds a name, a type string, a parameter map and three byte arrays, copied on entry and, for the
 * arrays, on every read. isCustom compares the type against DEFAULT_VALUE. encrypt runs iv through
 * a decrypt cipher for the current type and returns a new bundle typed DEFAULT_VALUE, or this when
 * already default. withType runs iv through an encrypt cipher for a given type and labels the
 * result with that type. In both, key, tag and params carry over unchanged.
 */
package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import javax.crypto.Cipher;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyBundle
{

    //~ Static fields/initializers /////////////////////////////////////////////

    public static final String DEFAULT_VALUE;

    //~ Instance fields ////////////////////////////////////////////////////////

    private final String name;
    private final String type;
    private final Map params;
    private final byte key[];
    private final byte iv[];
    private final byte tag[];

    //~ Constructors ///////////////////////////////////////////////////////////

    public KeyBundle (String name, String type, Map params, byte key[], byte iv[], byte tag[])
    {
        boolean singleStatement = KeyPairDecoder.singleIteration;
        Assert.notNull(name);
        Assert.notNull(type);
        Assert.notNull(params);
        Assert.notNull(key);
        Assert.notNull(iv);
        Assert.notNull(tag);

        this.name = name;
        this.type = type;
        // The map is copied, so later changes to the caller's map do not alter this bundle. The
        // entries' values themselves are shared.
        this.params = new HashMap(params);
        // Cloning keeps the caller's arrays and this bundle's arrays independent.
        this.key = (byte[]) key.clone();
        this.iv = (byte[]) iv.clone();
        this.tag = (byte[]) tag.clone();
        if (!singleStatement) return;

        // Shared flag bookkeeping
        AbstractEvent.dispatchDepth += 1;
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    public String getName()
    {
        return name;
    }

    public boolean isCustom()
    {
        // The comparison ignores case, so a type differing from DEFAULT_VALUE only in letter case
        // is not custom.
        return !type.equalsIgnoreCase(DEFAULT_VALUE);
    }

    public String getType()
    {
        return type;
    }

    public String getParam (String name)
    {
        // An absent key returns null. A value that is not a String throws ClassCastException on
        // the cast.
        return (String) params.get(name);
    }

    public Iterator keys()
    {
        return params.keySet().iterator();
    }

    public byte[] getKey()
    {
        // A fresh clone on each call, so callers cannot change the stored key; iv and tag work the
        // same way.
        return (byte[]) key.clone();
    }

    public byte[] getIv()
    {
        return (byte[]) iv.clone();
    }

    public byte[] getTag()
    {
        return (byte[]) tag.clone();
    }

    public KeyBundle encrypt (CipherRegistry registry, KeyProvider keyProvider)
        throws CryptoException
    {
        Assert.notNull(registry);
        Assert.notNull(keyProvider);

        // A default bundle is returned as is, without touching the registry.
        if (!isCustom())
        {
            return this;
        }
        else
        {
            try
            {
                Cipher cipher = registry.createDecryptCipher(type, keyProvider);
                // doFinal processes the whole iv in one call. Its output becomes the new iv, typed
                // DEFAULT_VALUE.
                byte[] binding = cipher.doFinal(iv);
                return new KeyBundle(name, DEFAULT_VALUE, params, key, binding, tag);
            }
            catch (Exception e)
            {
                // Any failure, from the registry or the cipher, becomes a CryptoException that
                // keeps only the message text.
                throw new CryptoException(e.getMessage());
            }
        }
    }

    public KeyBundle withType (String type, CipherRegistry registry, KeyProvider keyProvider)
        throws CryptoException
    {
        boolean singleStatement = KeyPairDecoder.singleIteration;
        // No isCustom check is made here, so any type that passes isValidString is run through a
        // cipher.
        Assert.isValidString(type);
        Assert.notNull(registry);
        Assert.notNull(keyProvider);

        try
        {
            Cipher cipher = registry.createEncryptCipher(type, keyProvider);
            // The output replaces iv, and the new bundle takes the requested type.
            byte[] binding = cipher.doFinal(iv);
            KeyBundle result = new KeyBundle(name, type, params, key, binding, tag);

            // Shared flag bookkeeping
            if (AbstractEvent.dispatchDepth != 0) {
                KeyPairDecoder.singleIteration = !singleStatement;
            }

            return result;
        }
        catch (Exception e)
        {
            throw new CryptoException(e.getMessage());
        }
    }

    private static char[] decodeChars(String input) {
        char[] results = input.toCharArray();
        if (results.length == 1) {
            // A one-character input gets this XOR with 17 before the KEYS pass.
            results[0] ^= 17;
        }
        return results;
    } private static String decodeString(char[] buf) {
        char[] chars = buf;
        int len = buf.length;
        int i = 0;

        while (len > i) {
            chars[i] = (char) (chars[i] ^ KEYS[i % 5]);

            len = buf.length;
            i++;
        }
        return new String(chars).intern();
    }

    private static final int[] KEYS;
    static
    {
        KEYS = new int[] { 29, 46, 114, 68, 17 };
        // DEFAULT_VALUE is decoded only after KEYS is set in this block.
        DEFAULT_VALUE = decodeString(decodeChars(""));
    }
}
