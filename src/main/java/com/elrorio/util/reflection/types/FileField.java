package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A field whose value is a file name.
 */
public class FileField implements FieldType {

	private final String defaultValue = "";

	public String getDefaultValue() {
		return defaultValue;
	}

}
