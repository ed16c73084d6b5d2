/*
 * Callback for GetResourcesRequest; an implementation answers by calling setDescriptors on the
 * request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventHandler;

public interface GetResourcesRequestHandler extends EventHandler {

    void handle(GetResourcesRequest request);

}
