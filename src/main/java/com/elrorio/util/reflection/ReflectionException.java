/*
 * A checked exception that wraps reflective failures and offers the four standard Exception
 * constructors.
 */
package com.elrorio.util.reflection;

public class ReflectionException extends Exception {

	public ReflectionException() {
		super();
	}

	public ReflectionException(String message) {
		super(message);
	}

	public ReflectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ReflectionException(Throwable cause) {
		super(cause);
	}

}
