package com.elrorio.util.reflection;

/**
 * Marker interface defining field type.
 */
public interface FieldType {
}
