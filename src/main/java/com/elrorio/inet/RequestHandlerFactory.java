/*
 * Builds a Message from request info and a connection manager.
 */
package com.elrorio.inet;

public interface RequestHandlerFactory {

    Message createHandler(RequestInfo requestInfo,
                                ConnectionManager connectionManager);

}
