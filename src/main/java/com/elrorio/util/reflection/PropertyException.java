/*
 * A checked exception that records the ObjectProperty whose reflective get or set failed,
 * alongside the usual message and cause. No constructor checks the property, so it may be null.
 */
package com.elrorio.util.reflection;

public class PropertyException extends Exception {

	private final ObjectProperty property;

	public PropertyException(ObjectProperty property) {
		this.property = property;
	}

	public PropertyException(String message, ObjectProperty property) {
		super(message);
		this.property = property;
	}

	public PropertyException(Throwable cause, ObjectProperty property) {
		super(cause);
		this.property = property;
	}

	public PropertyException(String message, Throwable cause, ObjectProperty property) {
		super(message, cause);
		this.property = property;
	}

	public ObjectProperty getProperty() {
		return property;
	}

}
