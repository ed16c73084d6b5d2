/*
 * Event carrying a text message given at construction; the message may be null.
 */
package com.elrorio;

import java.util.EventObject;

public class MessageEvent extends EventObject  {
	String message = null;

	public MessageEvent(Object source, String s) {
		super(source);
		this.message = s;

	}

	public String getMessage() {
		return message;
	}
}
