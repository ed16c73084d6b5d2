package com.elrorio.util.net;

/**
 * Exception thrown by connections if there is an attempt to do IO when connection is closed.
 */
public class ConnectionClosedException extends ConnectionException
{
}
