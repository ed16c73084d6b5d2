/*
 * Checked exception carrying a message, which ImportKeyAction sets to the clashing key name; its
 * package-visible constructor takes a ConstructorMarker and ignores it.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

class DuplicateKeyException extends Exception {

	private DuplicateKeyException(String message) {
		super(message);
	}

	DuplicateKeyException(String message, ConstructorMarker marker) {
		this(message);
	}
}
