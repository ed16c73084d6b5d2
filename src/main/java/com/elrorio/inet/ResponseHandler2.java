/*
 * Callback for handlers that receive ResponseEvent objects through onResponse.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseHandler2 extends EventHandler {
    void onResponse(ResponseEvent event);
}
