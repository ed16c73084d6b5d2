/*
 * Read-only sort settings: property name, case folding and direction.
 */
package com.elrorio.inet.mft.transport.web;

public interface SortDefinition {

	String getProperty();

	boolean isIgnoreCase();

	boolean isAscending();
}
