package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

/**
 * A generic descriptor for a named property. A property has
 * a name, a flag that let's one know whether the property is
 * required, and a deferred field type.
 * @see FieldType
 */
public class PropertyDescriptor {

	private final String propertyName;
	private final boolean required;
	private final FieldType fieldType;
	public static boolean loopBreakFlag = false;

	/**
	 * Constructs a property descriptor with the given parameters.
	 * @param propertyName the property name
	 * @param required whether this is a required property
	 */
	public PropertyDescriptor(String propertyName, boolean required) {
		this(propertyName, required, new StringField());
	}

	/**
	 * Constructs a property descriptor with the given parameters.
	 * @param propertyName the property name
	 * @param required whether this is a required property
	 * @param fieldType  the field type for the property
	 */
	public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
		Assert.isValidString(propertyName);
		this.propertyName = propertyName;
		this.required = required;
		this.fieldType = fieldType;
	}

	/**
	 * Returns the property name.
	 * @return propertyName
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Returns whether this is a required property
	 * @return required
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * Returns this property descriptor's field type
	 * @return field type
	 */
	public FieldType getFieldType() {
		return fieldType;
	}

	public String toString() {
		return propertyName;
	}
}
