/*
 * Inserts text at the caret of a Swing text component, moves the caret past the inserted text and
 * gives the component focus.
 */
package com.elrorio.inet.mft.subsystems.gui.variable;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class JTextComponentElement implements TextElement {

	private final JTextComponent base;

	public JTextComponentElement( JTextComponent base ) {
		this.base = base;
	}

	public void insertText( String text ) {
		// Disabled or read-only components are left untouched.
		if( !base.isEnabled() || !base.isEditable() ) {
			return;
		}

		int caretPosition = base.getCaretPosition();
		Document baseDocument = base.getDocument();
		try {
			baseDocument.insertString( caretPosition, text, null );
			// Example: inserting a 5-character string at caret 3 leaves the caret at 8.
			base.setCaretPosition( caretPosition + text.length() );
			base.requestFocus();
		} catch( Exception e ) {
		}
	}
}
