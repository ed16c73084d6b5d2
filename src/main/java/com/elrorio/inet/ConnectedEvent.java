/*
 * Carries just a service context, reporting a name fixed at class load and no parameters. accept
 * casts each handler to ConnectedEventHandler and calls handle35, so any handler registered for
 * this event must implement that interface.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Client connected event, to allow handlers to interact with a connection.
 */
public final class ConnectedEvent extends BaseRequest {

	private static final String nameString;

	static {
		nameString = unscrambleString(scrambleChars(""));
	}

	public ConnectedEvent(ServiceContext serviceContext) {
		super(serviceContext);
	}

	@Override
	public String getName() {
		return nameString;
	}

	@Override
	public String getParametersString() {
		return "";
	}

	@Override
	protected void accept(EventHandler eventHandler) {
			((ConnectedEventHandler) eventHandler).handle35(this);
		
	}

	/**
	 * Only a one-character input is altered, using the same key as the default case below.
	 */
	private static char[] scrambleChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			int index = 0;
			c[index] = (char) (c[index] ^ 21);
		}
		return c;
	}

	/**
	 * Rewrites the array in place, with position i taking the key for i modulo 5, then interns the
	 * result.
	 */
	private static String unscrambleString(char[] chars) {
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 63);
				break;

			case 1:
				chars[i] = (char) (chars[i] ^ 40);
				break;

			case 2:
				chars[i] = (char) (chars[i] ^ 113);
				break;

			case 3:
				chars[i] = (char) (chars[i] ^ 36);
				break;

			default:
				chars[i] = (char) (chars[i] ^ 21);
				break;
			}
		}

		return (new String(chars)).intern();
	}
}
