/*
 * A handler interface whose one callback receives a Message.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public  interface ResponseHandler extends EventHandler {

	void handle8(Message message);

}
