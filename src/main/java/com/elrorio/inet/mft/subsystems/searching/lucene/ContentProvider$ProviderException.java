/*
 * Checked exception a content provider throws when it cannot produce text from a stream; each
 * constructor passes its message and cause straight to Exception.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

public class ContentProvider$ProviderException extends Exception
{
    public static boolean flag;

    public ContentProvider$ProviderException()
    {
        super();
    }

    public ContentProvider$ProviderException(String message)
    {
        super(message);
    }

    public ContentProvider$ProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ContentProvider$ProviderException(Throwable cause)
    {
        super(cause);
    }
}
