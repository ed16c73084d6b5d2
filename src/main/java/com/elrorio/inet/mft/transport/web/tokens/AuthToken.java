/*
 * Holds a domain, user name and password as one credential token with no setters. The constructor
 * validates all three values. Equality and hashing use only the domain and the user name, so two
 * tokens that differ only in password compare equal and hash alike. toString joins the domain and
 * user name with label constants from the strings table and leaves the password out.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class AuthToken implements Token {

	private String domain;
	private String username;
	private String password;

	public static boolean toggled;
	
	
	/**
	 * Domain and user name must pass Assert.isValidString, while the password is only checked for
	 * null, so any non-null password string passes this code's own checks.
	 */
	public AuthToken(String domain, String username, String password) {
		Assert.isValidString(domain);
		Assert.isValidString(username);
		Assert.notNull(password);
		this.domain = domain;
		this.username = username;
		this.password = password;
	}

	public String getDomain() {
		return domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AuthToken token = (AuthToken) o;

		return domain.equals(token.domain) && username.equals(token.username);
	}

	public int hashCode() {
		int result;
		result = domain.hashCode();
		// The multiplier 29 must mix the same two fields that equals compares. For example, a
		// domain hash of 3 and a user name hash of 5 give 29 * 3 + 5 = 92.
		result = 29 * result + username.hashCode();
		return result;
	}

	public String toString() {
		return strings[1] + getDomain() + strings[0] + getUsername();
	}
	/**
	 * This table is filled once at class load, before any instance exists, so toString can index
	 * it at any time.
	 */
	private static final String[] strings = {xorDecode(toXorChars("")),xorDecode(toXorChars(""))}; 
	
/**
 * A one-character input is XORed with '.' (46) here and then again with the index-0 key in
 * xorDecode. Longer inputs pass through unchanged.
 */
private static char[] toXorChars(String string) {
        char [] chars = string.toCharArray();
        if (chars.length == 1) {
                chars[0] ^= '.';
        }
        return chars;
}

// Decodes an obfuscated string constant with a repeating five-character XOR key.
private static String xorDecode(char [] chars) {
       char[] charsArray = chars;
       // The key repeats every five positions, so indexes 0, 5 and 10 share 102. The passed array
       // is changed in place, and the interned result means equal decoded values share one String
       // instance.
       for (int i = 0; i < charsArray.length; i++) {
               int key;
               switch (i % 5) {
                       case 0: key = 102; break;
                       case 1: key = 109; break;
                       case 2: key = 77; break;
                       case 3: key = 88; break;
                       default: key = 46; break;
               }
               charsArray[i] ^= key;
       }
       return new String(chars).intern();
}
	
}
