package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

/**
 * Represents a Java String property, this can have a default value,
 * but the default value will be initialized as an empty string if
 * not specified.
 */
public class StringField implements FieldType {

	private String defaultValue;

	public StringField() {
		this("");
	}

	public StringField(String defaultValue) {
		Assert.notNull(defaultValue);
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

}
