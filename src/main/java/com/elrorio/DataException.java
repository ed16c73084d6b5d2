/*
 * IOException subtype for data errors; the cause form copies the cause's message and chains the
 * cause.
 */
package com.elrorio;

import java.io.IOException;

public class DataException extends IOException {
	public DataException() {}
	
	public DataException(String desc) {
		super(desc);
 	}
 		
    public DataException(Throwable cause) {
		super(cause.getMessage());
		this.initCause(cause);
	}
}
