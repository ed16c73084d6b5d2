package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A field whose value is a text of several lines.
 */
public class MemoField implements FieldType {

	private final String defaultValue = "";

	public String getDefaultValue() {
		return defaultValue;
	}

}
