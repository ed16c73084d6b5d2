/*
 * Minimal target for inserting text, implemented here over a Swing text component.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

public interface TextElement {
	void insertText( String text );
}
