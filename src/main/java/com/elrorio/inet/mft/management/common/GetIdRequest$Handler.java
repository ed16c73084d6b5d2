/*
 * Listener contract that receives a GetIdRequest so it can supply an id.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

public interface GetIdRequest$Handler extends EventHandler {

    public void handle(GetIdRequest evt);

}
