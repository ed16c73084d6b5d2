/*
 * Checked exception a file content provider throws when it cannot extract text from a virtual
 * file; its constructors forward message and cause to Exception.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

public class FileContentProvider$ProviderException extends Exception
{
    public FileContentProvider$ProviderException()
    {
        super();
    }

    public FileContentProvider$ProviderException(String message)
    {
        super(message);
    }

    public FileContentProvider$ProviderException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public FileContentProvider$ProviderException(Throwable cause)
    {
        super(cause);
    }
}
