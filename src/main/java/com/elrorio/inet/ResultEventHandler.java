/*
 * Event handler that also receives InitBinding results through handleResult.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {

   void handleResult(InitBinding dbResultEvent);

}
