/*
 * Checked exception for failures to resolve, create or delete an index directory; each constructor
 * forwards to the matching Exception constructor.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

public class DirectoryManager$FactoryException extends Exception
{
    public DirectoryManager$FactoryException()
    {
        super();
    }

    public DirectoryManager$FactoryException(String message)
    {
        super(message);
    }

    public DirectoryManager$FactoryException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DirectoryManager$FactoryException(Throwable cause)
    {
        super(cause);
    }
}
