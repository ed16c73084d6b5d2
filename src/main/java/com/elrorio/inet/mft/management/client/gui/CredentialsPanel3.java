/*
 * Collects a username and password in a StandardPanel form topped by a header. The constructor
 * hands a new StandardPanel to the superclass, sets the header and label texts through
 * StringResource, then adds both rows and finishes the panel. isCorrect should pass before the
 * values from getUsername and getPassword are relied on; it checks only that the username is
 * filled in and reports a failure through a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class CredentialsPanel3 extends AccountPanel {

	private final JLabel usernameLabel = new MarkedLabel();
	/**
	 * COLUMNS is a compile-time constant, so this instance initializer can use it even though it
	 * is declared further down.
	 */
	private final JTextField usernameField = new JTextField(COLUMNS);
	private final JLabel passwordLabel = new JLabel();
	private final JPasswordField passwordField = new JPasswordField(COLUMNS);
	private static final String HEADER_TITLE;
	private static final String HEADER_SUBTITLE;
	private static final String USERNAME_LABEL_TEXT;
	private static final String PASSWORD_LABEL_TEXT;
	private static final String USERNAME_REQUIRED_MESSAGE = xorDecode(toXorChars(""));
	private static final String ERROR_TITLE;
	private static final int COLUMNS = 20;

	// Decodes characters obfuscated with a repeating five-value XOR key.
	private static String xorDecode(
		char[] characters)
	{
		char[] converted = characters;
		// Works on the given array in place; the key value depends on i % 5, so it repeats every
		// five characters.
		for (int i=0, n=characters.length; i<n; i++)
			converted[i] ^= (char)((i % 5) == 0 ? 72 : (((i % 5) == 1 ? 92 : ((i % 5 == 2) ? 127 : ((i % 5 == 3) ? 82 : 87)))));
		return new String(converted).intern();
	}

	static {
		ERROR_TITLE = xorDecode(toXorChars(""));
		HEADER_TITLE = xorDecode(toXorChars(""));
		USERNAME_LABEL_TEXT = xorDecode(toXorChars(""));
		HEADER_SUBTITLE = xorDecode(toXorChars(""));
		PASSWORD_LABEL_TEXT = xorDecode(toXorChars(""));
	}
	public CredentialsPanel3(
		EventContext context)
	{
		super(context, new StandardPanel());
		initLabels();
		layoutPanel();
	}

	public String getUsername() {
		return usernameField.getText();
	}

	public String getPassword() {
		// Builds a new String from the field's char array on every call.
		return new String(passwordField.getPassword());
	}

	public boolean isCorrect() {
		try {
			// Only the username is required; an empty password passes.
			ComponentVerifier.notEmpty(usernameField, new StringResource(context, USERNAME_REQUIRED_MESSAGE).toString());
			return true;
		} catch (VerificationException e) {
			// The notification shows the verifier's message under ERROR_TITLE, and focus moves to
			// the failing field so the user can correct it.
			new Notification(context, ERROR_TITLE, e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}
	}

	private void initLabels()
	{
		usernameLabel.setText(new StringResource(context, USERNAME_LABEL_TEXT).toString());
		passwordLabel.setText(new StringResource(context, PASSWORD_LABEL_TEXT).toString());
		header.setText(new StringResource(context, HEADER_TITLE).toString(), new StringResource(context, HEADER_SUBTITLE).toString());
	}

	private void layoutPanel()
	{
		// The cast relies on content being the StandardPanel that the constructor passed to the
		// superclass.
		StandardPanel panel = (StandardPanel)this.content;
		panel.addTextField(usernameLabel, usernameField);
		panel.addTextField(passwordLabel, passwordField);
		// finish is called only after both rows have been added.
		panel.finish();
	}

	private static char[] toXorChars(
		String str)
	{
		char[] characters = str.toCharArray();
		// XORs the character with 87 only for one-character strings; any other string is returned
		// as its plain char array.
		if (characters.length == 1) characters[0] ^= (char)87;
		return characters;
	}
}
