/*
 * Immutable holder for the login, password, client address and domain of one sign-in attempt,
 * passed to AuthenticationService.authenticate. Fields are set once in the constructor and read
 * through plain getters. toString joins fixed text pieces with every field except the password.
 * Both the constructor and toString also touch flags shared with AuthenticationException and
 * AbstractEvent.
 */
package com.elrorio.inet.mft.subsystems.authentication;

import com.elrorio.util.event.AbstractEvent;

public class Credentials {
	private final String login;
	private final String password;
	private final String clientIp;
	private final String domain;

	public Credentials(String login, String password, String clientIp, String domain) {
		boolean toggled = AuthenticationException.toggled;
		this.login = login;
		this.password = password;
		this.clientIp = clientIp;
		this.domain = domain;
		// When the shared event counter is nonzero, the constructor flips
		// AuthenticationException.toggled; the stored fields do not depend on this.
		if (AbstractEvent.counter != 0) {
			AuthenticationException.toggled = !toggled;
		}
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String toString() {
		boolean toggled = AuthenticationException.toggled;
		String result = (messages[2]) + login + '\'' 
			+ (messages[1]) + 
			(messages[0]) + clientIp + '\'' +
				(messages[3]) + domain + '\'' + '}';
		// The flag was read before the text was built, so while it is set every toString call
		// raises AbstractEvent.counter by one.
		if (toggled) {
			AbstractEvent.counter++;
		}
		return result;
	}

	private static final String[] messages = {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars(""))};

	// Decodes the XOR-obfuscated string constants.
	private static char[] toXorChars(String s) {
		// Only a one-character input gets an extra XOR here; longer inputs come back unchanged as
		// a fresh char array.
		char[] cs = s.toCharArray();
		if (cs.length == 1)
			cs[0] = (char) (cs[0] ^ 76);
		return cs;
	}

	private static String fromXorChars(char[] cs) {
		// Each character is XORed in place with one of five keys picked by its index modulo 5, and
		// the result is interned so equal texts share one instance.
		for (int i = 0, x = cs.length; i < x; i++) {
			switch (i % 5) {
				case 0:
					cs[i] = (char) (cs[i] ^ 89);
					break;
				case 1:
					cs[i] = (char) (cs[i] ^ 17);
					break;
				case 2:
					cs[i] = (char) (cs[i] ^ 5);
					break;
				case 3:
					cs[i] = (char) (cs[i] ^ 97);
					break;
				case 4:
				default:
					cs[i] = (char) (cs[i] ^ 76);
			}
		}
		return new String(cs).intern();
	}
}
