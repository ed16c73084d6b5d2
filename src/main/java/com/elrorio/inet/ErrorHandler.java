/*
 * A handler interface whose one callback receives an EmptyMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public  interface ErrorHandler extends EventHandler {

	void handle12(EmptyMessage message);

}
