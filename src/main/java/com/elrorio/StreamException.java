/*
 * IOException subtype for stream errors; the cause form copies the cause's message and chains it,
 * so a null cause throws NullPointerException.
 */
package com.elrorio;

import java.io.IOException;

public class StreamException extends IOException {
	public StreamException() {}

        public StreamException(String desc) {
		super(desc);
        }

        public StreamException(Throwable cause) {
		super(cause.getMessage());
		this.initCause(cause);
	}
}
