/*
 * Adapts a java.security.MessageDigest to the ByteBuffer2 interface: each write feeds bytes into
 * the digest, toByteArray finishes the hash, and clear resets the digest.
 */
package com.elrorio.inet;

import java.security.MessageDigest;

public class MessageDigestWrapper implements ByteBuffer2
{
    private final MessageDigest digest;

    /**
     * A null provider makes the lookup use the default provider search. A missing algorithm or
     * provider is rethrown as IllegalArgumentException carrying only the original message, without
     * the cause.
     */
    public MessageDigestWrapper(String algorithm, String provider)
    {
        try
        {
            digest = provider != null
                     ? MessageDigest.getInstance(algorithm, provider)
                     : MessageDigest.getInstance(algorithm);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public int size()
    {
        return digest.getDigestLength();
    }

    public void write(byte value)
    {
        digest.update(value);
    }

    public void write(byte[] bytes)
    {
        digest.update(bytes);
    }

    public void write(byte[] bytes, int offset, int len)
    {
        digest.update(bytes, offset, len);
    }

    /**
     * MessageDigest.digest() also resets the digest, so later writes start a new hash, and a
     * second call with no writes in between returns the hash of empty input.
     */
    public byte[] toByteArray()
    {
        return digest.digest();
    }

    public void clear()
    {
        digest.reset();
    }
}
