package com.elrorio.util.net;

import com.elrorio.util.functor.UnaryProcedure;

import java.util.Iterator;

/**
 * Base connection interface
 */
public interface Connection
{
    /**
     * Returns connection creation time
     * @return the creation time
     */
    long getCreationTime(  );

    /**
     * Returns local address of the connection.
     * @return the local address
     */
    TransportAddress getLocalAddress(  );

    /**
     * Returns remote address of the connection.
     * @return the remote address
     */
    TransportAddress getRemoteAddress(  );

    /**
     * Retrieves the attribute with the given name and returns it.
     * @param name the name of the attribute to retrieve.
     * @return the value for the attribute, or {@code null}.
     */
    <T> T getAttribute( Object name );

    /**
     * Associates the given value with an attribute with the specified
     * name.
     * @param name  the name of the attribute to assign the value to.
     * @param value the value to assign.
     */
    void setAttribute( Object name, Object value );

    /**
     * Removes the attribute with the given name from this
     * connections attribute map.
     * @param name the name of the attribute to remove.
     * @return the value of the removed attribute.
     */
    <T> T removeAttribute( Object name );

    /**
     * Returns iterators over attribute keys in this connection
     * @return the attribute keys iterator
     */
    Iterator getAttributesIterator(  );

    /**
     * Indicates if connection is closed.
     * @return {@code true} if connection is closed, {@code false} - otherwise
     */
    boolean isClosed(  );

    /**
     * Closes connection
     */
    void close(  );

    /**
     * Procedure that closes connections.
     */
    class Closer extends UnaryProcedure<Connection>
    {
        @Override
        public void evaluate( Connection c )
        {
            c.close(  );
        }
    }
}
