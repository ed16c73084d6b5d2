/*
 * Callback for GetResourcePoolRequest; an implementation answers by calling setPool on the
 * request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface GetResourcePoolRequestHandler extends EventHandler {

    public void handle(GetResourcePoolRequest request);

}
