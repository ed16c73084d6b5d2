/*
 * Lets a message pass itself to a MessageHandler4 through accept.
 */
package com.elrorio.inet;

public interface VisitableMessage {

	void accept(MessageHandler4 handler);

}
